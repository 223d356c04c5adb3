/*
 * Carries two article lists, doctor articles and hospital articles, each in its own typed list. It
 * is Serializable with a fixed serialVersionUID.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;
import java.util.List;

public class ArticleList implements Serializable
{
  private static final long serialVersionUID = 773521533105660456L;

  /**
   * Either list stays null until its setter is called, because nothing here creates an empty list.
   */
  private List<ArticleItem> doctor_article;
  
  private List<HospitalArticleItem> hospital_article;

  public List<ArticleItem> getDoctor_article()
  {
    return doctor_article;
  }

  public void setDoctor_article(List<ArticleItem> doctor_article)
  {
    this.doctor_article = doctor_article;
  }

  public List<HospitalArticleItem> getHospital_article()
  {
    return hospital_article;
  }

  public void setHospital_article(List<HospitalArticleItem> hospital_article)
  {
    this.hospital_article = hospital_article;
  }

  
}
