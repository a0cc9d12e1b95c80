/*
 * Sends a class-service request that handles one message, identified by its id, with a fixed
 * result value of 4, and parses the reply with MessageResultParser. execute takes the message id
 * as its only argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class CancelApplyClassApi extends BaseApi {
	public static ApiRequest<Object> cancelApplyClass(Context context,
			int messageId) throws HttpException {

		String op = "class.dowithmessage";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("message_id", messageId);
		// The result value is 4 on every call; only message_id changes between calls.
		requestMap.put("result", 4);
		requestMap.put("op", op);

		// 接口返回处理
		MessageResultParser parser = new MessageResultParser();

		ApiRequest<Object> request = new ApiRequest<Object>(parser);
		request.requestClassService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a non-null Integer, because unboxing null throws NullPointerException.
		return toBundle(cancelApplyClass(context, (Integer) args[0]));
	}
}
