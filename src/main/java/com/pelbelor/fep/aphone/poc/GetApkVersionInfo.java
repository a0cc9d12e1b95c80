/*
 * Asks the app service for application version information, sending only the op name. Unlike its
 * siblings, it builds ApiRequest from the ApkVersionInfoEntity class rather than from a parser
 * instance. execute ignores its arguments and returns the request wrapped by toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ApkVersionInfoEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取新版本信息
 * 
 * 
 */
public class GetApkVersionInfo extends BaseApi {
	/**
	 * 获取软件版本信息
	 * 
	 * @param context
	 */
	public static ApiRequest<ApkVersionInfoEntity> getApkVersionInfo(
			Context context) throws HttpException {
		String op = "app.getapkversioninfo";

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("op", op);

		// The entity class is handed to ApiRequest directly, so no dedicated parser object takes
		// part in mapping the reply.
		ApiRequest<ApkVersionInfoEntity> request = new ApiRequest<ApkVersionInfoEntity>(
				ApkVersionInfoEntity.class);
		request.requestAppService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// Any arguments passed to execute are ignored.
		return toBundle(getApkVersionInfo(context));
	}

}
