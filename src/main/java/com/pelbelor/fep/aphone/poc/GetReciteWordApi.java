/*
 * Fetches word entries for a set of word ids through the general request method, and parses them
 * into ReciteWordEntity items with ReciteWordParser. execute expects a String array as its only
 * argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetReciteWordApi extends BaseApi {

	public static ApiRequest<List<ReciteWordEntity>> getReciteWords(
			Context context, String[] wordIds) throws HttpException {

		String op = "shomework.getwordlist";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The array object itself is put into the map, not a joined string, so how it is encoded
		// is left to ApiRequest.request.
		requestMap.put("word_ids", wordIds);
		requestMap.put("op", op);

		// 接口返回处理
		ReciteWordParser parser = new ReciteWordParser();

		ApiRequest<List<ReciteWordEntity>> request = new ApiRequest<List<ReciteWordEntity>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a String[]; a Serializable of any other type throws ClassCastException.
		return toBundle(getReciteWords(context, (String[]) args[0]));
	}
}
