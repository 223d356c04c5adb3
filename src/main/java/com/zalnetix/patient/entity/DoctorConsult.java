/*
 * Pairs one question with its answer as two nested plain holders, each with bare getters and
 * setters. Either part stays null if it was never set, so readers should check it before
 * dereferencing.
 */
package com.zalnetix.patient.entity;

/**
 * 医生咨询列表中的一条：患者的问题与医生的回答。
 */
public class DoctorConsult {

	private QuestionDetail question_info;
	private AnswerDetail answer_info;

	public QuestionDetail getQuestion_info() {
		return question_info;
	}
	public void setQuestion_info(QuestionDetail question_info) {
		this.question_info = question_info;
	}
	public AnswerDetail getAnswer_info() {
		return answer_info;
	}
	public void setAnswer_info(AnswerDetail answer_info) {
		this.answer_info = answer_info;
	}

	/** 问题：id 为问题 id，sex 为显示用的文字（男/女）。 */
	public static class QuestionDetail {

		/**
		 * The nested classes are static, so they can be created without an enclosing DoctorConsult
		 * instance.
		 */
		private String id;
		private String sex;
		/**
		 * The age is stored as text, not as a number, and is shown as given without parsing.
		 */
		private String age;
		private String title;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getSex() {
			return sex;
		}
		public void setSex(String sex) {
			this.sex = sex;
		}
		public String getAge() {
			return age;
		}
		public void setAge(String age) {
			this.age = age;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** 回答：time 为回答时间（unix 秒）。 */
	public static class AnswerDetail {

		private String content;
		/**
		 * The time is in Unix seconds; DateUtil multiplies it by 1000 before formatting.
		 */
		private long time;

		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
	}
}
