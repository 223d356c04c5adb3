/*
 * A serializable list row with only an id, a title and a publish time, unlike ArticleItem, which
 * also carries an author name. The getters and setters do no checking.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 医院文章列表中的一行，time 为发表时间（unix 秒）。
 */
public class HospitalArticleItem implements Serializable {

	/**
	 * A fixed serialization version; keep it unchanged so stored instances still deserialize.
	 */
	private static final long serialVersionUID = 696549820369731996L;

	private String id;
	private String title;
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
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
