/*
 * Fetches download information for a book's resource files, identified by grade, volume and type,
 * and parses the reply into ResourceFileEn items with ResourceInfoParser. The map is sent through
 * the general request method. execute unpacks the three Integers in that order and wraps the
 * returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetResourceInfoApi extends BaseApi {
	public static ApiRequest<List<ResourceFileEn>> getResourceInfo(
			Context context, int gradeId, int volume, int type)
			throws HttpException {

		String op = "book.getbookdownloadinfo";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("grade_id", gradeId);
		requestMap.put("volume", volume);
		// type is the same third key used by the catalog, version and page lookups, so the same
		// triple can be passed to each.
		requestMap.put("type", type);
		requestMap.put("op", op);

		// 接口返回处理
		ResourceInfoParser parser = new ResourceInfoParser();

		ApiRequest<List<ResourceFileEn>> request = new ApiRequest<List<ResourceFileEn>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// The order is grade, volume, then type; each must be a non-null Integer, or unboxing
		// throws NullPointerException.
		return toBundle(getResourceInfo(context, (Integer) args[0], (Integer) args[1],
				(Integer) args[2]));
	}
}
