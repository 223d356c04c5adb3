/*
 * A plain holder for one consultation question's details with bare getters and setters. Several of
 * its fields are encoded strings that callers must decode themselves.
 */
package com.zalnetix.patient.entity;

/**
 * 咨询详情中的问题：sex 为性别下标（"0"女 "1"男）或文字，addtime 为提问时间（unix 秒），
 * person_user_id 为提问用户的 id，loadimg 为以 "|" 连接的图片路径（相对服务器地址）。
 */
public class QuestionInfo {

	private String id;
	/**
	 * The value may be an index or text, so a reader must handle both forms before showing it.
	 */
	private String sex;
	private String age;
	/**
	 * The time is in Unix seconds; DateUtil.getDateToString2 turns it into a date and time by
	 * multiplying it by 1000.
	 */
	private long addtime;
	private String problemDescription;
	private String bangzhu;
	private String person_user_id;
	/**
	 * Split this with ListUtils.stringToList and the escaped pipe regex, because split takes a
	 * regex and a bare "|" would split between every character.
	 */
	private String loadimg;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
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
	public String getProblemDescription() {
		return problemDescription;
	}
	public void setProblemDescription(String problemDescription) {
		this.problemDescription = problemDescription;
	}
	public String getBangzhu() {
		return bangzhu;
	}
	public void setBangzhu(String bangzhu) {
		this.bangzhu = bangzhu;
	}
	public String getPerson_user_id() {
		return person_user_id;
	}
	public void setPerson_user_id(String person_user_id) {
		this.person_user_id = person_user_id;
	}
	public String getLoadimg() {
		return loadimg;
	}
	public void setLoadimg(String loadimg) {
		this.loadimg = loadimg;
	}
}
