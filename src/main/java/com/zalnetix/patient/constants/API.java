/*
 * Holds the base hosts and the relative endpoint paths for the user, hospital info, appointment
 * and consultation services. A request URL is built by joining getMainName() with one of the path
 * constants. The host is chosen from Config.TEST at call time.
 */
package com.zalnetix.patient.constants;

/**
 * Paths start with "/" and are appended directly to a host that has no trailing slash. REGISTER
 * and UPDATE_USERINFO end in "?", so their query parameters are appended straight after them.
 */
public class API
{

    public static final String API_MAIN = "http://api.clinic.example";

    public static final String API_TEST = "http://api.staging.example";

    /**
     * Config.TEST is read on every call, so callers that build URLs later see a changed flag.
     * Callers that cache the result, such as UserConsultListAdapter, keep the host they read
     * first.
     */
    public static String getMainName()
    {
        if (Config.TEST)
        {
            // When TEST is true, requests go to the staging host.
            return API_TEST;
        }
        else
        {
            // When TEST is false, which is its initial value, requests go to the production host.
            return API_MAIN;
        }
    }

    /** 获取验证码 */
    public static final String GET_CHECKCODE = "/user/getPhoneCode";

    /** 注册 */
    public static final String REGISTER = "/user/regist?";

    /** 补充用户信息 */
    public static final String UPDATE_USERINFO = "/user/suppleData?";

    /** 登录 */
    public static final String LOGIN = "/user/login";

    /** 获取个人信息 */
    public static final String GET_USERINFO = "/user/getUserInfo";

    /** 就诊人列表 */
    public static final String PATIENTLIST = "/user/patientList";

    /** 添加就诊人 */
    public static final String PATIENT_ADD = "/user/patientAdd";

    /** 编辑就诊人 */
    public static final String PATIENT_EDIT = "/user/patientEdit";

    /** 验证当前密码是否正确 */
    public static final String CHECK_PASSWPRD = "/user/checkPassword";

    /** 编辑密码 */
    public static final String EDIT_PASSWORD = "/user/editPassword";

    /** 拉取资讯内容 */
    public static final String SERVICE_GUIDE = "/hospitalZone/serviceGuide";

    /** 获取单条资讯 */
    public static final String SERVICE_GUIDE_DETAIL = "/hospitalZone/serviceGuideDetail";

    /** 拉取滚动广告 */
    public static final String ROLLADVERTISEMENTS = "/hospitalZone/rollChart";

    /** 拉取服务条款 */
    public static final String SERVICE_TERMS = "/hospitalZone/serviceClause";

    /** 获取医院概况 */
    public static final String HOSPITAL_OVERVIEW = "/hospitalZone/hospitalOverview";

    /** 获取医院级的文章列表 */
    public static final String HOSPITAL_ARTICLE_LIST = "/hospitalZone/hArticle";

    /** 某个医生的文章列表 */
    public static final String SINGLE_DOCTORARTICLE_LIST = "/hospitalZone/doctorArticle";

    /** 全部医生的文章列表 */
    public static final String ALL_DOCTORARTICLE_LIST = "/hospitalZone/dArticle";

    /** 拉取文章详情 */
    public static final String ARTICLE_DETAIL = "/hospitalZone/articleDetail";

    /** 科室列表 */
    public static final String OFFICE_LIST = "/appointment/departmentNames";

    /** 获取某个科室的医生列表 */
    public static final String DOCTOR_LIST = "/appointment/doctorList";

    /** 获取医生主页信息 */
    public static final String DOCTOR_HOME = "/appointment/doctorIntroduce";

    /** 提交预约信息 */
    public static final String DOCTOR_APPOINT = "/appointment/submitReserveInfo";

    /** 拉取我的预约 */
    public static final String APPOINT_LIST = "/appointment/reserveList";

    /** 查看预约详情 */
    public static final String APPOINT_DETAIL = "/appointment/viewReserveDetail";

    /** 取消预约 */
    public static final String APPOINT_CANCEL = "/appointment/reserveCancel";

    /** 上传图片 */
    // 预约专用
    public static final String APPOINT_UPLOADS = "/appointment/uploads";

    // 咨询专用
    public static final String CONSULT_UPLOADS = "/consult/uploads";

    /** 拉取我的咨询 */
    public static final String CONSULT_LIST = "/consult/viewQuestions";

    /** 拉取我的会诊 */
    public static final String CONSULT_DOCTOR_LIST = "/consult/viewConsultFromDoctor";

    /** 查看简单的问诊详情 */
    public static final String CONSULT_DETAIL = "/consult/viewQuestionDetail";

    /** 医生推荐接口 */
    public static final String CONSULT_SEEKASK = "/consult/seekAsk";

    /** 递交咨询 或 补充咨询信息 */
    public static final String CONSULT_TO_DOCTOR = "/consult/consultToDoctor";

    /** 诊断报告回复 */
    public static final String COMMIT_INFO_TO_DOCTOR = "/consult/report";

    /** 医生经验-列表 */
    public static final String DOCTOR_EXPERENCE_LIST = "/consult/shareList";

    /** 医生经验-添加 */
    public static final String DOCTOR_EXPERENCE_ADD = "/consult/doctorShare";

    /** 医生经验-投票 */
    public static final String DOCTOR_EXPERENCE_VOTE = "/consult/commentVote";

}
