/*
 * Fetches page information for a book identified by grade, volume and type, and parses the reply
 * into a list of BookPageEntity with PageInfoParser. The map goes out through the general request
 * method. execute unpacks the three Integers in that order and wraps the returned request with
 * toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BookPageEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetPageInfoApi extends BaseApi {
	public static ApiRequest<List<BookPageEntity>> getPageInfo(Context context,
			int gradeId, int volume, int bookType) throws HttpException {

		String op = "book.getpageinfo";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("grade_id", gradeId);
		requestMap.put("volume", volume);
		// bookType goes out under type, the same key used by the catalog and download-info
		// lookups.
		requestMap.put("type", bookType);
		requestMap.put("op", op);

		// 接口返回处理
		PageInfoParser parser = new PageInfoParser();

		ApiRequest<List<BookPageEntity>> request = new ApiRequest<List<BookPageEntity>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// The order is grade, volume, then book type; each must be a non-null Integer.
		return toBundle(getPageInfo(context, (Integer) args[0], (Integer) args[1],
				(Integer) args[2]));
	}
}
