/*
 * Fetches notices as plain strings with NoticeParser. It sends a fixed user_type of 1 and the op
 * name through the general request method, and execute takes no arguments.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取公告
 * 
 * 
 */
public class GetNoticeApi extends BaseApi {
	public static ApiRequest<List<String>> getNotice(Context context)
			throws HttpException {

		String op = "reward.getnotice";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// user_type is 1 on every call; callers cannot change it.
		requestMap.put("user_type", 1);
		requestMap.put("op", op);

		// 接口返回处理
		NoticeParser parser = new NoticeParser();

		ApiRequest<List<String>> request = new ApiRequest<List<String>>(parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// The list type is List of String, so each notice arrives as text only.
		return toBundle(getNotice(context));
	}
}
