/*
 * Fetches app configuration of a given type from the app service for the current user, with
 * business_id fixed at 1, and parses the reply into an AppAdConfigEntity through AppConfigParser.
 * execute takes the type as its single Integer argument and wraps the returned request with
 * toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.AppAdConfigEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetAppAdConfigApi extends BaseApi {
	public static ApiRequest<AppAdConfigEntity> getAppAdConfig(Context context,
			int type) throws HttpException {

		String op = "app.getappconfiginfo";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The user id is read from OwnApplication on every call, so the request reflects whichever
		// user id it reports at that moment.
		requestMap.put("user_id", OwnApplication.getUserId());
		requestMap.put("business_id", 1);
		requestMap.put("type", type);
		requestMap.put("op", op);

		// 接口返回处理
		AppConfigParser parser = new AppConfigParser();

		ApiRequest<AppAdConfigEntity> request = new ApiRequest<AppAdConfigEntity>(
				parser);
		request.requestAppService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] is the config type; an empty argument array throws
		// ArrayIndexOutOfBoundsException.
		return toBundle(getAppAdConfig(context, (Integer) args[0]));
	}

}
