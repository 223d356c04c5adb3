/*
 * Holds the common envelope of a server reply: a result code, the all_num total, a pages count, an
 * untyped info payload and a time value.
 */
package com.zalnetix.patient.entity;

/**
 * - | 返回结果包含：
 * 1）result:1成功
     2）all_num :总数
     3）pages:分页数
     4）info:具体内容，具体在各个接口的返回结果中有具体的显示
    x) time 时间
 *
 */
public class Response
{
  private int result;
  private int all_num;
  private int pages;
  public int getResult()
  {
    return result;
  }
  public void setResult(int result)
  {
    this.result = result;
  }
  public int getAll_num()
  {
    return all_num;
  }
  public void setAll_num(int all_num)
  {
    this.all_num = all_num;
  }
  public int getPages()
  {
    return pages;
  }
  public void setPages(int pages)
  {
    this.pages = pages;
  }
  public Object getInfo()
  {
    return info;
  }
  public void setInfo(Object info)
  {
    this.info = info;
  }
  public long getTime()
  {
    return time;
  }
  public void setTime(long time)
  {
    this.time = time;
  }
  /**
   * info is an Object, and AppointFragment reads it by calling toString() and passing that to
   * JSON.parseArray, so a null info makes that call throw.
   */
  private Object info;
  private long time;

  
  
}
