/*
 * Pages through finished homework by requesting page pageNo with a fixed page size, and parses
 * each page into HomeworkEntity items with HomeworkHistoryParser. The caller advances pageNo
 * itself; this class keeps no paging state between calls. execute takes the page number as its
 * only argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.HomeworkEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 
 * 获取历史作业列表
 * 
 */
public class GetHomeWorkHistoryList extends BaseApi {
	/**
	 * Sent as page_size on every request, so each call asks for at most 15 entries.
	 */
	public static final int PAGE_SIZE = 15;

	/**
	 * 获取历史作业列表
	 * 
	 * @param context
	 * @param pageNo
	 */
	public static ApiRequest<List<HomeworkEntity>> getHomeWorkHistory(
			Context context, int pageNo) throws HttpException {

		String op = "shomework.gethomeworklisthasfinish";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// pageNo is sent as given, with no range check here.
		requestMap.put("page_no", pageNo);
		requestMap.put("page_size", PAGE_SIZE);
		requestMap.put("op", op);

		// 接口返回处理
		HomeworkHistoryParser parser = new HomeworkHistoryParser();

		ApiRequest<List<HomeworkEntity>> request = new ApiRequest<List<HomeworkEntity>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a non-null Integer page number.
		return toBundle(getHomeWorkHistory(context, (Integer) args[0]));
	}

}
