/*
 * Fetches class information from the class service and parses the reply into a ClassInfoEntity
 * with ClassInfoParser. The single String argument is the value the lookup is keyed on, and
 * execute passes it straight through before wrapping the request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ClassInfoEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/***
 * 获取班级信息
 * 
 */
public class GetClassInfoApi extends BaseApi {
	public static ApiRequest<ClassInfoEntity> getClassInfo(Context context,
			String classNo) throws HttpException {

		String op = "class.getclasslist";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// class_no is always sent as an empty string; the classNo argument goes under the phone
		// key on the next line, so callers must supply the value to match as the phone.
		requestMap.put("class_no", "");
		requestMap.put("phone", classNo);
		requestMap.put("op", op);

		// 接口返回处理
		ClassInfoParser parser = new ClassInfoParser();

		ApiRequest<ClassInfoEntity> request = new ApiRequest<ClassInfoEntity>(
				parser);
		request.requestClassService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a String; a null value is passed on unchanged as the phone entry.
		return toBundle(getClassInfo(context, (String) args[0]));

	}
}
