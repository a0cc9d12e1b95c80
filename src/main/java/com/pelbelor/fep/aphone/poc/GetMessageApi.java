/*
 * Fetches a page of messages of one type from the notify service, using addTime and a fixed page
 * size. It then marks each returned message with setIsSynReadState(1) before handing the request
 * back. execute unpacks the type and the add time and wraps the request with BaseApi.toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.MessageEn;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

/**
 * 获取消息
 * 
 * 
 */
public class GetMessageApi extends BaseApi {
	/**
	 * Sent as page_size on every call; larger than the 15 used by the homework lists.
	 */
	public static final int PAGE_SIZE = 20;

	public static ApiRequest<List<MessageEn>> getMessages(Context context,
			int msgType, int addTime) throws HttpException {
		String op = "notify.getmessage";

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("business_id", 1);
		requestMap.put("type", msgType);
		// addTime is an int, so the value sent is limited to the int range.
		requestMap.put("add_time", addTime);// 消息添加时间
		requestMap.put("page_size", PAGE_SIZE);
		requestMap.put("op", op);

		MessageListParser parser = new MessageListParser();

		ApiRequest<List<MessageEn>> request = new ApiRequest<List<MessageEn>>(
				parser);
		request.requestNotifyService(context, requestMap);
		// Marking works on whatever getData() returns right after requestNotifyService. A null or
		// empty list skips the loop, and each item is otherwise changed through its setter.
		if (request != null) {
			List<MessageEn> datas = request.getData();
			if (datas != null && datas.size() > 0) {
				for (MessageEn item : datas) {
					item.setIsSynReadState(1);
				}
			}
		}

		return request;
	}

	@Override
	public Bundle execute(Context context, Serializable... args) throws HttpException {
		// args[0] is the message type and args[1] the add time; both must be non-null Integers.
		return BaseApi.toBundle(getMessages(context, (Integer) args[0], (Integer) args[1]));
	}
}
