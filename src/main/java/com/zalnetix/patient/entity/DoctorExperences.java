/*
 * Holds one experience entry with its vote counts and the current user's vote flag, as plain
 * fields with bare accessors. Nothing here keeps good, bad and isVoted consistent, so a caller
 * that records a vote must update all three together.
 */
package com.zalnetix.patient.entity;

/**
 * 一条就医经验：good、bad 为有用与没用的票数，isVoted 0 表示当前用户尚未投票。
 */
public class DoctorExperences {

	private String id;
	private String name;
	private String content;
	private int good;
	private int bad;
	/**
	 * This is an int flag rather than a boolean; only 0 carries the not-voted meaning.
	 */
	private int isVoted;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public int getGood() {
		return good;
	}
	public void setGood(int good) {
		this.good = good;
	}
	public int getBad() {
		return bad;
	}
	public void setBad(int bad) {
		this.bad = bad;
	}
	public int getIsVoted() {
		return isVoted;
	}
	public void setIsVoted(int isVoted) {
		this.isVoted = isVoted;
	}
}
