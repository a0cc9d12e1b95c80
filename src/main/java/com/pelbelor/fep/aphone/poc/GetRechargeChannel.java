/*
 * Fetches the recharge channels from the pay service, sending only the op name, and parses the
 * reply into ChannelEntity items with RechargeChannelParser. execute takes no arguments and wraps
 * the returned request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ChannelEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取充值界面相关按钮
 * 
 */
public class GetRechargeChannel extends BaseApi {
	public static ApiRequest<List<ChannelEntity>> getRechargeChannels(
			Context context) throws HttpException {

		// This op name is mixed case and is sent exactly as written.
		String op = "Channel.GetChannel";
		// 接口请求参数
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("op", op);

		// 接口返回处理
		RechargeChannelParser parser = new RechargeChannelParser();

		ApiRequest<List<ChannelEntity>> request = new ApiRequest<List<ChannelEntity>>(
				parser);
		// Sent through requestPayService, the same method the product and order calls use.
		request.requestPayService(context, requestMap);

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		return toBundle(getRechargeChannels(context));
	}
}
