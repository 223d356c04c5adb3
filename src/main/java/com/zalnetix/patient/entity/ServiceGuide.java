/*
 * A plain id-and-title pair with bare getters and setters; both fields stay null until set.
 */
package com.zalnetix.patient.entity;

/**
 * 服务指南列表中的一条。
 */
public class ServiceGuide {

	private String id;
	private String title;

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
}
