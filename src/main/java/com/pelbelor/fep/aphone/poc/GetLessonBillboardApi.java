/*
 * Fetches the oral test ranking for one lesson by sending lesson_id through the general request
 * method, and parses the reply into a BillboardEntity with BillboardParser. execute takes the
 * lesson id as its only argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BillboardEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetLessonBillboardApi extends BaseApi {
	public static ApiRequest<BillboardEntity> getLessonBillboard(
			Context context, int lessonId) throws HttpException {

		String op = "spoken.getlessonoraltestranking";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("lesson_id", lessonId);
		requestMap.put("op", op);

		// 接口返回处理
		BillboardParser parser = new BillboardParser();

		ApiRequest<BillboardEntity> request = new ApiRequest<BillboardEntity>(
				parser);
		// The request map holds exactly two entries, the lesson id and the op name.
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a non-null Integer lesson id.
		return toBundle(getLessonBillboard(context, (Integer) args[0]));
	}
}
