/*
 * Queries the pay service for the status of one order, identified by its internal order number,
 * and parses the reply into an OrderStatusEntity with OrderStatusParser. execute takes the order
 * number as a String argument and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.OrderStatusEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetOrderStatusApi extends BaseApi {
	public static ApiRequest<OrderStatusEntity> getOrderStatus(Context context,
			String inorderNo) throws HttpException {

		String op = "order.getorderstatus";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// inorderNo is sent under internal_order_no exactly as given; null or empty values are not
		// rejected here.
		requestMap.put("internal_order_no", inorderNo);
		requestMap.put("op", op);

		// 接口返回处理
		OrderStatusParser parser = new OrderStatusParser();

		ApiRequest<OrderStatusEntity> request = new ApiRequest<OrderStatusEntity>(
				parser);
		request.requestPayService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] must be a String order number; another type throws ClassCastException.
		return toBundle(getOrderStatus(context, (String) args[0]));
	}

}
