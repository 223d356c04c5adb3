/*
 * Builds each server endpoint of the app and sends the request through one shared HttpHelper.
 * Every method joins the base address from API.getMainName() with a fixed path. It then hands the
 * caller's map and listener to HttpHelper.post, or a file to HttpHelper.upload for the two image
 * uploads. getInstance creates the single instance lazily, and its constructor fills the static
 * base address. Results come back only through the OnResponseListener, never as return values.
 */
package com.zalnetix.patient.interfacz;

import com.zalnetix.patient.constants.API;

import java.io.File;
import java.util.Map;

/**
 * 提供所有的网络请求接口
 */
public class DataInterface {

	/**
	 * The one instance, created on the first getInstance call and reused afterwards.
	 */
	private static DataInterface mDataInterface;
	/**
	 * Static but assigned in the constructor, so it holds the base address only after the first
	 * instance is built.
	 */
	private static String MAIN_NAME;
	/**
	 * Owned by this instance; every request shares its HttpUtils and timeout.
	 */
	private HttpHelper mHttpHelper;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private DataInterface() {
		mHttpHelper = new HttpHelper();
		MAIN_NAME = API.getMainName();
	}

	/**
	 * First call builds the instance; later calls return the same object.
	 */
	public static DataInterface getInstance() {
		if (mDataInterface == null) {
			mDataInterface = new DataInterface();
		}
		return mDataInterface;
	}
	
	/**
	 * 登陆
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void login(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// As in every method here, the caller's map goes into the POST body unchanged and the
		// listener gets the raw response string; nothing is added to the map.
		String url = MAIN_NAME + "/user/login";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 注册
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void register(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/user/regist?";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 获取验证码
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void getCheckCode(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Returns at once; whether a code was sent is known only from the listener's result.
		String url = MAIN_NAME + "/user/getPhoneCode";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 验证密码
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void checkPssword(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Checks the password, while editPssword below changes it; both post only the fields the
		// caller supplies.
		String url = MAIN_NAME + "/user/checkPassword";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 修改密码
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void editPssword(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/user/editPassword";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 获取个人资料
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void getUserInfo(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// UserFragment.initData calls this with a map holding only userid and reads the user from
		// the response's info field.
		String url = MAIN_NAME + "/user/getUserInfo";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 修改个人资料
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void updateUserInfo(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Submits the profile fields collected by the caller; the response is passed to the
		// listener unparsed.
		String url = MAIN_NAME + "/user/suppleData?";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 就诊人列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void getPatientList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The three patient calls share the /user group: list, edit and add.
		String url = MAIN_NAME + "/user/patientList";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 编辑就诊人
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void editPatient(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/user/patientEdit";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 增加就诊人
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void addPatient(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/user/patientAdd";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 获取首页轮转广告
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void rollAdvertisements(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The calls from here to serviceTerms use the /hospitalZone group.
		String url = MAIN_NAME + "/hospitalZone/rollChart";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 医院概况
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void hospitaleOverView(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/hospitalZone/hospitalOverview";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	 /**
	  * 医院新闻、动态、健康列表
	  * @param num,paramsMap,onResponseListener
	  */
	public void getArticleList(int num, Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// num picks the list: 0 gives hArticle, 1 gives dArticle, 2 gives doctorArticle; any other
		// value leaves url as the empty string and posts it as it is.
		String url = "";
        if(num == 0) url = MAIN_NAME + "/hospitalZone/hArticle";
        else if(num == 1) url = MAIN_NAME + "/hospitalZone/dArticle";
        else if(num == 2) url = MAIN_NAME + "/hospitalZone/doctorArticle";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 医院新闻、动态、健康详情
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void articleDetail(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// One detail call serves all three article lists; the map has to identify which article.
		String url = MAIN_NAME + "/hospitalZone/articleDetail";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
    
    /**
     * 门诊指南列表
     * @param paramsMap
     * @param onResponseListener
     */
    public void serviceGuideList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
    	// The guide list and its detail use two separate paths in the same group.
    	String url = MAIN_NAME + "/hospitalZone/serviceGuide";
    	mHttpHelper.post(url, paramsMap, onResponseListener);
    }
    
    /**
     * 门诊指南详情
     * @param paramsMap
     * @param onResponseListener
     */
    public void serviceGuideDetail(Map<String,String> paramsMap,OnResponseListener onResponseListener){
    	String url = MAIN_NAME + "/hospitalZone/serviceGuideDetail";
    	mHttpHelper.post(url, paramsMap, onResponseListener);
    }
    
	/**
	 * 服务条款
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void serviceTerms(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Fetches the terms of service text through the same POST path as the other calls.
		String url = MAIN_NAME + "/hospitalZone/serviceClause";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 科室列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void officeList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The calls from here to cancelAppoint use the /appointment group: departments, doctors,
		// then reservations.
		String url = MAIN_NAME + "/appointment/departmentNames";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 医生列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void doctorList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/appointment/doctorList";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 医生主页
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void doctorHome(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/appointment/doctorIntroduce";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 提交预约信息
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void commitAppoint(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Sends the booking; any uploaded images come from appointImageUploads, called separately.
		String url = MAIN_NAME + "/appointment/submitReserveInfo";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 预约列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void appointList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The list, detail and cancel calls differ only in path; the map decides which user or
		// booking they address.
		String url = MAIN_NAME + "/appointment/reserveList";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 预约详情
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void appointDetail(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/appointment/viewReserveDetail";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 取消预约
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void cancelAppoint(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/appointment/reserveCancel";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 填写患者情况
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void commitPatientInfo(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The calls from here to addDoctorExperence use the /consult group.
		String url = MAIN_NAME + "/consult/report";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 发起提问
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void consultDoctor(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Starts a question to a doctor; consultSeekAsk below adds a follow-up to an existing one.
		String url = MAIN_NAME + "/consult/consultToDoctor";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 提问列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void consultList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Lists the user's questions; consultDetatil fetches one of them by the id the caller puts
		// in the map.
		String url = MAIN_NAME + "/consult/viewQuestions";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 提问详细
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void consultDetatil(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/consult/viewQuestionDetail";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 追加提问
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void consultSeekAsk(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/consult/seekAsk";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 会诊列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void consultDoctorList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// Lists consultations, a separate path from the question list above.
		String url = MAIN_NAME + "/consult/viewConsultFromDoctor";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 经验列表
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void doctorExpList(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		// The list, vote and share calls for doctor experience all post only what the caller
		// supplies.
		String url = MAIN_NAME + "/consult/shareList";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 经验投票
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void doctorExpVote(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/consult/commentVote";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 分享经验
	 * @param paramsMap
	 * @param onResponseListener
	 */
	public void addDoctorExperence(Map<String,String> paramsMap,OnResponseListener onResponseListener){
		String url = MAIN_NAME + "/consult/doctorShare";
		mHttpHelper.post(url, paramsMap, onResponseListener);
	}
	
	/**
	 * 预约图片上传
	 * @param file
	 * @param onResponseListener
	 */
	public void appointImageUploads(File file,OnResponseListener onResponseListener){
		// Uses upload rather than post, so the only body field is the file itself.
		String url = MAIN_NAME + "/appointment/uploads";
		mHttpHelper.upload(url, file, onResponseListener);
	}
	
	/**
	 * 会诊图片上传
	 * @param file
	 * @param onResponseListener
	 */
	public void consultImageUploads(File file,OnResponseListener onResponseListener){
		// Same as the appointment upload, but sent to the /consult group.
		String url = MAIN_NAME + "/consult/uploads";
		mHttpHelper.upload(url, file, onResponseListener);
	}
		
}
