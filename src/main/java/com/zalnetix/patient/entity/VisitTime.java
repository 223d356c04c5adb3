/*
 * A serializable description of one clinic time slot with bare getters and setters. The int codes
 * documented above are not enforced, so any int can be set.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 医生的一个门诊时段。day_name 为星期几（一…日），time_name1 为日期（yyyy-MM-dd），
 * day_time 1上午 2下午 3晚上；type 0 表示该时段无门诊，否则为号别（1普通号 2专家号 3特需号），
 * type_name 为号别名称，type_price 为价格；status 0 表示已约满。
 */
public class VisitTime implements Serializable {

	private static final long serialVersionUID = 668409322004020802L;

	private String id;
	private String day_name;
	/**
	 * The date is text in yyyy-MM-dd form, not a timestamp, so it is not passed to DateUtil.
	 */
	private String time_name1;
	private int day_time;
	/**
	 * Check type before reading type_name or type_price, because a type of 0 means there is no
	 * clinic to book.
	 */
	private int type;
	private String type_name;
	/**
	 * The price is kept as a string and shown as given; it is never parsed into a number.
	 */
	private String type_price;
	/**
	 * The status is independent of type: a slot can have a ticket type and still be full.
	 */
	private int status;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDay_name() {
		return day_name;
	}
	public void setDay_name(String day_name) {
		this.day_name = day_name;
	}
	public String getTime_name1() {
		return time_name1;
	}
	public void setTime_name1(String time_name1) {
		this.time_name1 = time_name1;
	}
	public int getDay_time() {
		return day_time;
	}
	public void setDay_time(int day_time) {
		this.day_time = day_time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getType_price() {
		return type_price;
	}
	public void setType_price(String type_price) {
		this.type_price = type_price;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
