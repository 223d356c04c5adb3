/*
 * A serializable list row that holds an article's id, title, author name and publish time, with
 * bare getters and setters. Being Serializable, it can be passed whole in an Intent extra or a
 * Bundle.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 文章列表中的一行（医院文章与医生文章共用），time 为发表时间（unix 秒）。
 */
public class ArticleItem implements Serializable {

	/**
	 * A fixed serialization version: changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 555961419964674549L;

	private String id;
	private String title;
	private String doctor_name;
	private long time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
