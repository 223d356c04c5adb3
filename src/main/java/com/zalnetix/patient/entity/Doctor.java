/*
 * A serializable record of one doctor's profile fields with plain getters and setters and no
 * checks. The whole object is passed between screens, so every field must stay serializable; all
 * of them are currently String or long.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 医生列表中的一位医生，经 Intent 以 "doctor" 传递。head 为相对服务器地址的头像路径，
 * lastLoginTime 为最近登录时间（unix 秒）。
 */
public class Doctor implements Serializable {

	private static final long serialVersionUID = 281489036690225118L;

	/**
	 * The id is a string, so compare ids with equals, not ==.
	 */
	private String doctor_id;
	private String doctor_name;
	/**
	 * This is a relative path only: a caller must put the server address in front of it before
	 * loading the image.
	 */
	private String head;
	private String office_name;
	private String position;
	private String genius;
	private String bangzhu;
	/**
	 * The value is in seconds, not milliseconds, so multiply it by 1000 before building a Date, as
	 * DateUtil does.
	 */
	private long lastLoginTime;

	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getOffice_name() {
		return office_name;
	}
	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getGenius() {
		return genius;
	}
	public void setGenius(String genius) {
		this.genius = genius;
	}
	public String getBangzhu() {
		return bangzhu;
	}
	public void setBangzhu(String bangzhu) {
		this.bangzhu = bangzhu;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
