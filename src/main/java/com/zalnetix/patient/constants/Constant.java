/*
 * Shared keys and codes. The strings are key names, including the SharedPreferences file name, and
 * the ints are screen-source flags and request or action codes.
 */
package com.zalnetix.patient.constants;

public class Constant
{

    /** 文件名 */
    public static final String SHAREDPREFERENCES_NAME = "sp_wendaifu";

    /** 是否登录 */
    public static final String ISLOGIN = "islogin";
    
    // 区分咨询详情界面和咨询界面
    public static final int FROM_CONSULT = 0;
    
    /**
     * Screen-source flags run 0 to 3, starting from FROM_CONSULT, and the receiving screen
     * compares against these values.
     */
    public static final int FROM_APPOINT = 1;
    
    /**
     * Follows FROM_APPOINT in the same sequence of codes.
     */
    public static final int ADD_IMAGE = 2;

    /**
     * Last code in the 0 to 3 sequence.
     */
    public static final int CONSULT = 3;

    /** 用户名 */
    public static final String USERNAME = "username";

    /** 用户id */
    public static final String USERID = "userId";

    /** 头像 */
    public static final String HEAD = "head";

    /** 性别 */
    public static final String SEX = "sex";

    /** 左侧菜单登录名称 */
    public static final String LOGIN_NAME = "login_name";

    /** 是否有补充信息 */
    public static final String ISDATACOMPLETED = "is_data_completed";

    /** 推送开关 */
    public static final String PUSH_INFORM = "push";

    /** 刷新滚动广告的key */
    public static final String REFRESHING_ADS = "refreshing_rollAd";

    /** 刷新文章列表 */
    public static final String REFRESHING_DOCTOR = "refreshing_article";

    /** 刷新文章列表 */
    public static final String REFRESHING_ARTICLE = "refreshing_article";

    /** 是否第一次启动应用 */
    public static final String FIRST_START = "first_start";

    /** 是否已经登录过 */
    public static final String HASLOGIN = "has_login";

    /** 是否还没有登录过 */
    public static final String NOTLOGIN = "not_login";

    /** 医生主页信息的key */
    public static final String DoctorInfoKey = "doctorHomeInfo";

    /** 登录 */
    public static final int LOGIN = 1;

    /** 拍照 */
    public static final int PHOTO_PICK = 201;

    /** 从相册中选择 */
    public static final int PHOTO_PICK_CROP = 202;

    /** 相册裁剪功能 */
    public static final int PHOTO_CUT = 203;
    
    /** 查看图片 */
    public static final int PHOTO_VIEW = 516;
    
    /** 删除图片 */
    public static final int PHOTO_DELETE = 517;
    
    /** 从我的预约中取消 */
    public static final int APPOINT_CANCEL = 291;
    

}
