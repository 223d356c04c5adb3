/*
 * Holds one consultation row: the question id, the doctor's id, name and head, the problem text,
 * age, sex, isask and addtime, each with a plain getter and setter.
 */
package com.zalnetix.patient.entity;

public class ConsultItem {
	
	/**
	 * age is a String, unlike sex, so the setter keeps whatever text it is given without checking
	 * it.
	 */
	private String age;
	private long addtime;
	private String doctor_id;
	private String problemDescription;
	private String id;//问题id
	private String head;
	private String doctor_name;
	/**
	 * isask, sex and addtime are primitives and read 0 until they are set, while the String fields
	 * read null.
	 */
	private int isask;
	private int sex;
	
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public long getAddtime() {
		return addtime;
	}
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}
	public String getProblemDescription() {
		return problemDescription;
	}
	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getIsask() {
		return isask;
	}
	public void setIsask(int isask) {
		this.isask = isask;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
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
	
}
