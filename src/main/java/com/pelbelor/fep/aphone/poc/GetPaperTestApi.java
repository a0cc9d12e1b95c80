/*
 * Fetches the list of test papers for a grade and volume through the general request method, and
 * parses the reply into PaperTestEntity items with PaperTestParser. execute reads the grade id and
 * then the volume from its arguments and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.PaperTestEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetPaperTestApi extends BaseApi {
	public static ApiRequest<List<PaperTestEntity>> getPaperTest(
			Context context, int gradeId, int volume) throws HttpException {

		String op = "paper.getpaperlist";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// Unlike the book lookups, no type key is sent, only grade and volume.
		requestMap.put("grade_id", gradeId);
		requestMap.put("volume", volume);
		requestMap.put("op", op);

		// 接口返回处理
		PaperTestParser parser = new PaperTestParser();

		ApiRequest<List<PaperTestEntity>> request = new ApiRequest<List<PaperTestEntity>>(
				parser);
		request.request(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] is the grade id and args[1] the volume; both must be non-null Integers.
		return toBundle(getPaperTest(context, (Integer) args[0], (Integer) args[1]));
	}

}
