/*
 * Plain data holder for one appointment with a getter and setter per field and no logic; being
 * Serializable, it can travel whole in an Intent extra or a Bundle.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;

/**
 * 我的预约中的一条预约。addtime 为就诊日期（unix 秒），duan 为时段文字；
 * type 1普通号 2专家号 3特需号；order_status 0申请中 1成功 2失败；status 3 为已取消；
 * cases 为以 "|" 连接的病例图片完整地址。
 */
public class AppointItem implements Serializable {

	/**
	 * Fixed so that serialized items stay readable while the class changes compatibly; changing it
	 * makes earlier serialized forms fail to read.
	 */
	private static final long serialVersionUID = 831018611318624320L;

	private String id;
	/**
	 * status and order_status are separate codes, so each needs its own check.
	 */
	private int status;
	private int order_status;
	private String head;
	private String doctor_name;
	private String position;
	private String office_name;
	private String hospital_name;
	/**
	 * Unix seconds in a long; multiply by 1000 before using it as Java milliseconds, for example 1
	 * becomes 1000.
	 */
	private long addtime;
	private String duan;
	/**
	 * An int code; the matching price is kept separately as text in type_price.
	 */
	private int type;
	/**
	 * Kept as text, not a number, so it is shown as received.
	 */
	private String type_price;
	private String real_name;
	private String content;
	private String disease;
	private String lasthospital;
	private String describe;
	/**
	 * Splitting on "|" gives one full address per picture; for example "x|y" gives two addresses.
	 */
	private String cases;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getOrder_status() {
		return order_status;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getOffice_name() {
		return office_name;
	}
	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public long getAddtime() {
		return addtime;
	}
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
	public String getDuan() {
		return duan;
	}
	public void setDuan(String duan) {
		this.duan = duan;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getType_price() {
		return type_price;
	}
	public void setType_price(String type_price) {
		this.type_price = type_price;
	}
	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDisease() {
		return disease;
	}
	public void setDisease(String disease) {
		this.disease = disease;
	}
	public String getLasthospital() {
		return lasthospital;
	}
	public void setLasthospital(String lasthospital) {
		this.lasthospital = lasthospital;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getCases() {
		return cases;
	}
	public void setCases(String cases) {
		this.cases = cases;
	}
}
