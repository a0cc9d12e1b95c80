/*
 * Fetches the list of purchasable products from the pay service with channel_id fixed at -1, and
 * parses the reply into ProductMoneyEntity items with MoneyProductParser. execute takes no
 * arguments and wraps the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ProductMoneyEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetMoneyProduct extends BaseApi {

	public static ApiRequest<List<ProductMoneyEntity>> getMoneyProduct(
			Context context) throws HttpException {

		String op = "product.getproduct";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// channel_id is always -1; no parameter lets a caller choose another channel.
		requestMap.put("channel_id", -1);
		requestMap.put("op", op);

		// 接口返回处理
		MoneyProductParser parser = new MoneyProductParser();

		ApiRequest<List<ProductMoneyEntity>> request = new ApiRequest<List<ProductMoneyEntity>>(
				parser);
		request.requestPayService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// Arguments passed to execute are ignored.
		return toBundle(getMoneyProduct(context));
	}
}
