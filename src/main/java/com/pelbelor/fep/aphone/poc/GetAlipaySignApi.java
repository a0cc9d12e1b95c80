/*
 * Asks the pay service for a payment signature for a product purchase and parses the reply into an
 * AlipayEntity through AlipaySignParser. The caller's arguments are mapped onto request keys.
 * or_member_type is derived from businessId, and the beneficiary is taken from the current user
 * id. execute unpacks four Integers in the order businessId, channelId, productId, otherMonery.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.AlipayEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetAlipaySignApi extends BaseApi {
	public static ApiRequest<AlipayEntity> getAlipaySign(Context context,
			int businessId, int channelId, int productId, int otherMonery)
			throws HttpException {

		String op = "pay.getalipaysign";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// business_id is always sent as 1; the businessId parameter goes out under the type key
		// instead.
		requestMap.put("business_id", 1);
		requestMap.put("channel_id", channelId);
		requestMap.put("type", businessId);
		requestMap.put("other_monery", otherMonery);
		requestMap.put("product_id", productId);

		// Only a businessId of 6 gives or_member_type 2; any other value, for example 1, gives 0.
		if (businessId == 6) {
			requestMap.put("or_member_type", 2);
		} else {
			requestMap.put("or_member_type", 0);
		}

		// benefit_uid is read from OwnApplication at call time rather than passed in.
		requestMap.put("benefit_uid", OwnApplication.getUserId());
		requestMap.put("op", op);

		// 接口返回处理
		AlipaySignParser parser = new AlipaySignParser();

		ApiRequest<AlipayEntity> request = new ApiRequest<AlipayEntity>(parser);
		request.requestPayService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// All four values are Integers, so swapping two of them still compiles and casts without
		// error; the order must match the parameter list.
		return toBundle(getAlipaySign(context, (Integer) args[0], (Integer) args[1],
				(Integer) args[2], (Integer) args[3]));
	}
}
