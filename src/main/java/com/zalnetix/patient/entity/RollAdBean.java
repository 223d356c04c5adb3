/*
 * A plain holder for one banner ad's title, image path and linked article, with bare getters and
 * setters; no field is checked or converted here.
 */
package com.zalnetix.patient.entity;

/**
 * 服务器返回的一条轮播广告：picture 为相对服务器地址的图片路径，
 * article_id 与 article_type 指向广告所链的文章。
 */
public class RollAdBean {

	private String title;
	private String picture;
	private String article_id;
	/**
	 * An int code; this class does not define which values are valid.
	 */
	private int article_type;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public int getArticle_type() {
		return article_type;
	}
	public void setArticle_type(int article_type) {
		this.article_type = article_type;
	}
}
