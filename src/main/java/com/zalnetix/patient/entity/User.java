/*
 * A serializable record of the signed-in user with bare getters and setters. SharedPreferencesUtil
 * stores it as JSON keyed by property names, so renaming a field's accessors changes its stored
 * key, and older saved data then loads with that field empty.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 当前用户：name 为登录名（手机号），user_name 为真实姓名（空表示资料未完善），
 * sex 1男 0女，birth 为年龄文字，code_id 为身份证号，dot 1 表示有新的回复。head 为相对服务器地址的头像路径。
 */
public class User implements Serializable {

	/**
	 * A fixed serialization version; keep it unchanged so existing serialized instances still
	 * load.
	 */
	private static final long serialVersionUID = 132764544254637724L;

	private String id;
	private String name;
	private String user_name;
	private String head;
	private int sex;
	private String birth;
	private String code_id;
	/**
	 * An int flag: only 1 has the meaning given above, and nothing in this class resets it.
	 */
	private int dot;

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
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getCode_id() {
		return code_id;
	}
	public void setCode_id(String code_id) {
		this.code_id = code_id;
	}
	public int getDot() {
		return dot;
	}
	public void setDot(int dot) {
		this.dot = dot;
	}
}
