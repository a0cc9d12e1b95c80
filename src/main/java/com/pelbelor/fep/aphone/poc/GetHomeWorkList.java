/*
 * Pages through homework still to be done by requesting page pageNo with a fixed page size, and
 * parses the reply into HomeworkEntity items with HomeworkListParser. It differs from the history
 * list only in its op name and parser. execute takes the page number as its only argument.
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
 * 获取需要完成的作业列表
 * 
 */
public class GetHomeWorkList extends BaseApi {
	/**
	 * Sent as page_size with every request; it is declared separately from the history list's
	 * constant of the same value.
	 */
	public static final int PAGE_SIZE = 15;

	/**
	 * 获取需要完成的作业列表
	 * 
	 * @param context
	 * @param pageNo
	 */
	public static ApiRequest<List<HomeworkEntity>> getHomeWorkList(
			Context context, int pageNo) throws HttpException {

		String op = "shomework.gethomeworklist";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// pageNo is passed through without checks, so zero or negative values are sent as they
		// are.
		requestMap.put("page_no", pageNo);
		requestMap.put("page_size", PAGE_SIZE);
		requestMap.put("op", op);

		// 接口返回处理
		HomeworkListParser parser = new HomeworkListParser();

		ApiRequest<List<HomeworkEntity>> request = new ApiRequest<List<HomeworkEntity>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a non-null Integer page number; the wrapped request is what callers
		// receive.
		return toBundle(getHomeWorkList(context, (Integer) args[0]));
	}

}
