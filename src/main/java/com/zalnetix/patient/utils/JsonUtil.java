package com.zalnetix.patient.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 接口返回数据的解析工具，返回格式见 {@link com.zalnetix.patient.entity.Response}。
 */
public class JsonUtil {

	/**
	 * 读取返回结果中的 result，1 表示成功；不是 JSON 对象或没有 result 时返回 0。
	 */
	public static int getResultCode(String json) {
		try {
			JSONObject object = JSON.parseObject(json);
			return object == null ? 0 : object.getIntValue("result");
		} catch (JSONException e) {
			return 0;
		}
	}
}
