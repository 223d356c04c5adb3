/*
 * Pairs an int icon id with a text label, each with a plain getter and setter.
 */
package com.zalnetix.patient.entity;

/**
 * 功能部分的bean：图标与文字
 */
public class FunctionBean
{
  /**
   * fct_iconId reads 0 until it is set.
   */
  private int fct_iconId;
  private String fct_txt;

  public int getFct_iconId()
  {
    return fct_iconId;
  }

  public void setFct_iconId(int fct_iconId)
  {
    this.fct_iconId = fct_iconId;
  }

  public String getFct_txt()
  {
    return fct_txt;
  }

  public void setFct_txt(String fct_txt)
  {
    this.fct_txt = fct_txt;
  }

}
