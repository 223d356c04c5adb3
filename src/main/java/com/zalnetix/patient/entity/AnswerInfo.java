/*
 * Plain data holder for one reply with getters and setters only; ConsultAnswerListAdapter reads
 * type to choose the row layout, content and time for display, and picture for the picture grid.
 */
package com.zalnetix.patient.entity;

/**
 * 咨询详情中的一条回复：type 1 为患者的追问，其余为医生的回答。
 * picture 为以 "|" 连接的图片路径（相对服务器地址），time 为 unix 时间戳（秒）。
 */
public class AnswerInfo {

	private String id;
	private int type;
	private String content;
	private String picture;
	/**
	 * A long of seconds, formatted for display by DateUtil.getDateToString2.
	 */
	private long time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
