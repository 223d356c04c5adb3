/*
 * Holds one article's detail as plain fields with bare getters and setters and no checks or
 * conversion, so callers format the time and render the HTML themselves.
 */
package com.zalnetix.patient.entity;

/**
 * 文章详情：time 为发表时间（unix 秒），content 为 HTML。
 */
public class ArticleDetail {

	private String title;
	private String doctor_name;
	/**
	 * The read count is kept as a string, so it is shown as received and is never counted or added
	 * to.
	 */
	private String read_num;
	private long time;
	private String content;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getRead_num() {
		return read_num;
	}
	public void setRead_num(String read_num) {
		this.read_num = read_num;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
