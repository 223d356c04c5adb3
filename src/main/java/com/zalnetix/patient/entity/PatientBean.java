/*
 * A serializable patient record with plain getters and setters. No field is validated here:
 * IdCardUtil can check code_id, and TextUtil can mask it and the phone number for display.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 就诊人：sex 1男 0女，age 为带单位的年龄（如 "30岁"），code_id 为身份证号。
 */
public class PatientBean implements Serializable {

	private static final long serialVersionUID = 281392774716955966L;

	private String id;
	private String name;
	/**
	 * The sex is stored as an int, so values other than 1 or 0 are accepted here without a check.
	 */
	private int sex;
	/**
	 * The number and its unit are kept in one string; TextUtil.divideAge splits them back, so
	 * "30岁" gives {"30", "岁"}.
	 */
	private String age;
	private String phone;
	private String code_id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getCode_id() {
		return code_id;
	}
	public void setCode_id(String code_id) {
		this.code_id = code_id;
	}
}
