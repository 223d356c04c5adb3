/*
 * Mutable app-wide flags and the hospital name and id used by the code.
 */
package com.zalnetix.patient.constants;

public class Config
{
    public static boolean DEBUG = true;
    
    public static boolean TEST = false;
    
    /** 医院名称 */
    public static String HOSPITAL_NAME = "示例诊所";
    
    /** 医院的id */
    public static String HOSPITAL_ID = "3575";
    
}
