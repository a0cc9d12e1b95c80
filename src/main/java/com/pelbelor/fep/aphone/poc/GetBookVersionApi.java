/*
 * Looks up the book version for a grade, volume and book type, sending them as grade_id, volume
 * and type. The reply is parsed into a BookVersionEntity with BookVersionParser. execute passes
 * its three Integer arguments through in that order and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BookVersionEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetBookVersionApi extends BaseApi {
	public static ApiRequest<BookVersionEntity> getBookVersion(Context context,
			int gradeId, int volume, int bookType) throws HttpException {

		String op = "book.getbookversion";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("grade_id", gradeId);
		requestMap.put("volume", volume);
		// bookType is sent under the plain key type, the same key the catalog, page and download
		// lookups use for their third value.
		requestMap.put("type", bookType);
		requestMap.put("op", op);

		// 接口返回处理
		BookVersionParser parser = new BookVersionParser();

		ApiRequest<BookVersionEntity> request = new ApiRequest<BookVersionEntity>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// The order is grade, volume, then book type; each argument must be a non-null Integer.
		return toBundle(getBookVersion(context, (Integer) args[0], (Integer) args[1],
				(Integer) args[2]));
	}
}
