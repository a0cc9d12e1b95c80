/*
 * Builds and sends a request to join a class, sending the class id, a request message and the
 * current user's real name to the class service, and parses the reply with ApplyJoinClassParser.
 * execute is the generic entry point: it unpacks positional arguments, calls applyJoinClass and
 * wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/**
 * 申请加同班级
 * 
 */
public class AplyJoinClass extends BaseApi {
	public static ApiRequest<Object> applyJoinClass(Context context,
			int classId, String requestInfo) throws HttpException {

		String op = "class.applyjoinclass";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("class_id", classId);
		// The real name is read from OwnApplication.getUser() on each call, so a user object must
		// be present before this runs.
		requestMap.put("real_name", OwnApplication.getUser().real_name);
		requestMap.put("request_info", requestInfo);
		requestMap.put("op", op);

		// 接口返回处理
		ApplyJoinClassParser parser = new ApplyJoinClassParser();

		ApiRequest<Object> request = new ApiRequest<Object>(parser);
		request.requestClassService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a non-null Integer class id and args[1] the String message; a wrong type
		// throws ClassCastException.
		return toBundle(applyJoinClass(context, (Integer) args[0], (String) args[1]));
	}
}
