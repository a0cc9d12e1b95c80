/*
 * Fetches the member product list from the pay service, sending only the op name, and parses the
 * reply into ProductMemberEntity items with MemberProductParser. execute ignores its arguments and
 * wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ProductMemberEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetMemberProduct extends BaseApi {

	public static ApiRequest<List<ProductMemberEntity>> getMemberProduct(
			Context context) throws HttpException {

		String op = "product.getmemberproduct";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("op", op);

		// 接口返回处理
		MemberProductParser parser = new MemberProductParser();

		ApiRequest<List<ProductMemberEntity>> request = new ApiRequest<List<ProductMemberEntity>>(
				parser);
		// Sent through requestPayService, the same method used by the money product, channel,
		// order status and sign calls.
		request.requestPayService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// No argument is read from args.
		return toBundle(getMemberProduct(context));
	}
}
