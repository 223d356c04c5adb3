/*
 * A plain id-and-name pair with bare getters and setters and no checks; both fields stay null
 * until set.
 */
package com.zalnetix.patient.entity;

/**
 * 科室：office_id 与 office_name。
 */
public class OfficeItem {

	private String office_id;
	private String office_name;

	public String getOffice_id() {
		return office_id;
	}
	public void setOffice_id(String office_id) {
		this.office_id = office_id;
	}
	public String getOffice_name() {
		return office_name;
	}
	public void setOffice_name(String office_name) {
		this.office_name = office_name;
	}
}
