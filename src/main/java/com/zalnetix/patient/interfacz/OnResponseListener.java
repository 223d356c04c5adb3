/*
 * HttpHelper reports request start, the raw response string, or a failure code and message through
 * these callbacks.
 */
package com.zalnetix.patient.interfacz;

/**
 * 联网响应监听器
 */
public interface OnResponseListener {

	public void onStart();
	
	public void onSuccess(Object result);
	
	public void onFailed(int resultCode,String errorMsg);
	
}
