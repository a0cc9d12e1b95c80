/*
 * Fetches the gold ranking of one class by sending its class_id through the general request
 * method. GoldRankingListParser turns the reply into a list of GoldRankingEntity. execute takes
 * the class id as its only argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.GoldRankingEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetClassGoldRankingApi extends BaseApi {
	public static ApiRequest<List<GoldRankingEntity>> getClassGoldRanking(
			Context context, int classId) throws HttpException {

		String op = "class.getclassgoldranking";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("class_id", classId);
		requestMap.put("op", op);

		// 接口返回处理
		GoldRankingListParser parser = new GoldRankingListParser();

		ApiRequest<List<GoldRankingEntity>> request = new ApiRequest<List<GoldRankingEntity>>(
				parser);
		// The general request method is used here, while the join-class and class-info calls use
		// requestClassService.
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// A null or non-Integer args[0] fails at the cast or unboxing, before any request is
		// built.
		return toBundle(getClassGoldRanking(context, (Integer) args[0]));
	}
}
