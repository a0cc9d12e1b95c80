/*
 * Requests the grade and volume configuration through the general request method and parses it
 * into a list of BookEnabledEntity with BookEnabledListParser. The request map carries only the op
 * name, and execute takes no arguments.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BookEnabledEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取可用的册信息
 */
public class GetBookEnabledApi extends BaseApi {
	public static ApiRequest<List<BookEnabledEntity>> getBookEnabled(
			Context context) throws HttpException {
		// This op name is mixed case, unlike most op names here, and it is sent exactly as
		// written.
		String op = "Common.GetGradeVolumeConfig";
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("op", op);

		BookEnabledListParser parser = new BookEnabledListParser();

		ApiRequest<List<BookEnabledEntity>> request = new ApiRequest<List<BookEnabledEntity>>(
				parser);
		// Uses the general request method rather than a service-specific one such as
		// requestClassService or requestPayService.
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		return toBundle(getBookEnabled(context));
	}
}
