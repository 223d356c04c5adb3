/*
 * Holds a heading and a raw HTML body with bare getters and setters; nothing here parses the
 * markup.
 */
package com.zalnetix.patient.entity;

/**
 * 服务条款：name 为标题，content 为 HTML。
 */
public class ServiceTerms {

	private String name;
	private String content;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
