/*
 * Sends POST requests through xUtils HttpUtils with an 8-second timeout and turns the outcome into
 * OnResponseListener calls. post sends a map as body fields, and upload sends one file. Both treat
 * status 200, or status 0 served from cache, as success and pass the raw string on. Any other
 * status, or a transport failure, goes to onFailed with a code and message. Exception code 0 has
 * its message replaced with a network-error hint.
 */
package com.zalnetix.patient.interfacz;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

public class HttpHelper {

	private static final String TAG = "HttpHelper";
	private HttpUtils mHttpUtils;
	
	public HttpHelper(){
		mHttpUtils = new HttpUtils();
		// Timeout in milliseconds, 8000, shared by every request this instance sends.
		mHttpUtils.configTimeout(8000);
	}
	
	public void post(String url,Map<String, String> paramsMap, final OnResponseListener onResponseListener){
		RequestParams params = new RequestParams();
		// paramsMap must not be null, or the loop throws; an empty map sends a POST with no body
		// fields.
		for(String key : paramsMap.keySet()){
			params.addBodyParameter(key, paramsMap.get(key));
		}
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(onResponseListener != null) onResponseListener.onStart();
			}
			
			@Override
			public void onFailure(HttpException ex, String error) {
				Log.e(TAG, error);
				if(onResponseListener != null){
					// Code 0 is given a fixed network hint instead of the library message; other
					// codes keep their own text.
					error = ex.getExceptionCode() == 0 ? "联网异常，请检查您的网络设置":error;
					onResponseListener.onFailed(ex.getExceptionCode(), error);
				}
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// Example: 200 succeeds, 0 with resultFormCache counts as a cached success, and
				// 404 reaches onFailed with its reason phrase.
				if(info.statusCode == 200 || (info.statusCode == 0 && info.resultFormCache)){
					if(onResponseListener != null){
						onResponseListener.onSuccess(info.result);
					}
				}else{
					if(onResponseListener != null){
						onResponseListener.onFailed(info.statusCode, info.reasonPhrase);
					}
				}
			}

		});
	}
	
	public void upload(String url, File file, final OnResponseListener onResponseListener) {
		RequestParams params = new RequestParams();
		// The file is sent under the body field name "case".
		params.addBodyParameter("case", file);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				if(onResponseListener != null) onResponseListener.onStart();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if(info.statusCode == 200 || (info.statusCode == 0 && info.resultFormCache)){
					if(onResponseListener != null){
						onResponseListener.onSuccess(info.result);
					}
				}else{
					if(onResponseListener != null){
						onResponseListener.onFailed(info.statusCode, info.reasonPhrase);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException ex, String error) {
				Log.e(TAG, error);
				if(onResponseListener != null){
					error = ex.getExceptionCode() == 0 ? "联网异常，请检查您的网络设置":error;
					onResponseListener.onFailed(ex.getExceptionCode(), error);
				}
			}
		});
	}
	
}
