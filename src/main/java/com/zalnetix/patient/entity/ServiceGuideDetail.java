/*
 * Holds a title and a raw HTML body with bare accessors; a caller renders the body, for example
 * with Html.fromHtml and URLImageParser.
 */
package com.zalnetix.patient.entity;

/**
 * 服务指南详情：content 为 HTML。
 */
public class ServiceGuideDetail {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
