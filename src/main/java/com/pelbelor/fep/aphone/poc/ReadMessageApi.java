/*
 * Marks notification messages as read. readMessage puts the id array and the op name in a map and
 * sends it with postNotify, and execute passes args[0] through and bundles the request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class ReadMessageApi extends BaseOperation {

    public static ApiRequest<Object> readMessage(Context context, int[] ids)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids",ids);
        map.put("op", "notify.readmessage");

        ApiRequest<Object> request = new ApiRequest<Object>(new ReadMessageRequest());
        request.postNotify(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] must be an int[]; an Integer[] fails the cast with ClassCastException.
        ApiRequest<Object> res = readMessage(context, (int[]) args[0]);
        return toBundle(res);
    }

}
