/*
 * Fetches a textbook's catalog for a grade, volume and type and parses it into a list of
 * ContentEntity through ContentListParser. The three values and the op name form the request map,
 * which the general request method sends. execute unpacks the same three Integers in that order
 * before wrapping the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ContentEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取课本目录
 * 
 * 
 */
public class GetContentInfoApi extends BaseApi {
	/**
	 * 获取课本目录
	 * 
	 * @param gradeId
	 * @param volume
	 * @param type
	 */
	public static ApiRequest<List<ContentEntity>> getContentInfo(
			Context context, int gradeId, int volume, int type)
			throws HttpException {
		String op = "book.getbookcatalog";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("grade_id", gradeId);
		requestMap.put("volume", volume);
		// type uses the same key as in the version, page and download-info lookups, so one grade,
		// volume and type triple can be reused across these calls.
		requestMap.put("type", type);
		requestMap.put("op", op);

		// 接口返回处理
		ContentListParser parser = new ContentListParser();

		ApiRequest<List<ContentEntity>> request = new ApiRequest<List<ContentEntity>>(
				parser);
		request.request(context, requestMap);

		return request;

	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// Each argument must be a non-null Integer, because unboxing null throws
		// NullPointerException.
		return toBundle(getContentInfo(context, (Integer) args[0],
				(Integer) args[1], (Integer) args[2]));
	}
}
