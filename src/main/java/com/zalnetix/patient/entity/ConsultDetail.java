/*
 * Groups one consultation's question, its list of answers and a user_mark integer, each behind a
 * plain getter and setter.
 */
package com.zalnetix.patient.entity;

import java.util.List;

/** 
 * 功能:   咨询详情:entity类  
 */
public class ConsultDetail
{
  private QuestionInfo question_info;
  private List<AnswerInfo> answer_list;
  /**
   * user_mark is a primitive and reads 0 until it is set, while the two object fields read null.
   */
  private int user_mark;
  
  public int getUser_mark()
  {
    return user_mark;
  }
  public void setUser_mark(int user_mark)
  {
    this.user_mark = user_mark;
  }
  public QuestionInfo getQuestion_info()
  {
    return question_info;
  }
  public void setQuestion_info(QuestionInfo question_info)
  {
    this.question_info = question_info;
  }
  public List<AnswerInfo> getAnswer_list()
  {
    return answer_list;
  }
  public void setAnswer_list(List<AnswerInfo> answer_list)
  {
    this.answer_list = answer_list;
  }
}
