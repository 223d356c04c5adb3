/*
 * Adds one string field to the shared Response fields, with a plain getter and setter and no
 * checking.
 */
package com.zalnetix.patient.entity;

/**
 * 获取验证码的整个应答：code 为验证码的 MD5。
 */
public class PhoneCodeResponse extends Response {

	private String code;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
