/*
 * Fetches the units of a book identified by grade and volume and parses the reply into a
 * BookUnitsInfoEntity with BookUnitsParser. The map carries grade_id, volume and the op name and
 * is sent through the general request method. execute reads the grade id and then the volume from
 * its arguments.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BookUnitsInfoEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取已启用年级册别的章
 */
public class GetBookUnitApi extends BaseApi {
	public static ApiRequest<BookUnitsInfoEntity> getBookUnits(Context context,
			int gradeId, int volume) throws HttpException {
		String op = "thomework.getbookunits";

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("grade_id", gradeId);// 年级id
		requestMap.put("volume", volume);// 册别
		requestMap.put("op", op);

		BookUnitsParser parser = new BookUnitsParser();

		ApiRequest<BookUnitsInfoEntity> request = new ApiRequest<BookUnitsInfoEntity>(
				parser);
		// The request object is returned to the caller as built; no fields of the result are
		// touched here.
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// Arguments are positional, with args[0] the grade id and args[1] the volume, and both
		// must be non-null Integers.
		return toBundle(getBookUnits(context, (Integer) args[0], (Integer) args[1]));
	}
}
