/*
 * Carries ten String fields and one List of VisitTime entries, each behind a plain getter and
 * setter. It is Serializable with a fixed serialVersionUID.
 */
package com.zalnetix.patient.entity;

import java.io.Serializable;
import java.util.List;

public class DoctorHomeInfo implements Serializable
{
  /**
   * A fixed serialVersionUID keeps serialized instances readable while the fields stay compatible,
   * and changing it makes previously serialized forms fail to load.
   */
  private static final long serialVersionUID = 156047771630888779L;
  
  private String bangzhu;
  /**
   * share_sum is a String, not a number, so a caller that needs a count must parse it and handle
   * text that is not numeric.
   */
  private String share_sum;
  private String yswz;
  /**
   * disease_require, area_require and patient_require are plain text, and the class checks none of
   * them.
   */
  private String disease_require;
  private String area_require;
  private String patient_require;
  private String genius;
  private String introduce;
  private String out_info;
  private String domain;
  /**
   * visit_time stays null until it is set, so readers must handle null as well as an empty list.
   */
  private List<VisitTime> visit_time;
  public String getBangzhu()
  {
    return bangzhu;
  }
  public void setBangzhu(String bangzhu)
  {
    this.bangzhu = bangzhu;
  }
  public String getShare_sum()
  {
    return share_sum;
  }
  public void setShare_sum(String share_sum)
  {
    this.share_sum = share_sum;
  }
  public String getYswz()
  {
    return yswz;
  }
  public void setYswz(String yswz)
  {
    this.yswz = yswz;
  }
  public String getDisease_require()
  {
    return disease_require;
  }
  public void setDisease_require(String disease_require)
  {
    this.disease_require = disease_require;
  }
  public String getArea_require()
  {
    return area_require;
  }
  public void setArea_require(String area_require)
  {
    this.area_require = area_require;
  }
  public String getPatient_require()
  {
    return patient_require;
  }
  public void setPatient_require(String patient_require)
  {
    this.patient_require = patient_require;
  }
  public String getGenius()
  {
    return genius;
  }
  public void setGenius(String genius)
  {
    this.genius = genius;
  }
  public String getIntroduce()
  {
    return introduce;
  }
  public void setIntroduce(String introduce)
  {
    this.introduce = introduce;
  }
  public String getOut_info()
  {
    return out_info;
  }
  public void setOut_info(String out_info)
  {
    this.out_info = out_info;
  }
  public String getDomain()
  {
    return domain;
  }
  public void setDomain(String domain)
  {
    this.domain = domain;
  }
  public List<VisitTime> getVisit_time()
  {
    return visit_time;
  }
  public void setVisit_time(List<VisitTime> visit_time)
  {
    this.visit_time = visit_time;
  }

  

  
  
}
