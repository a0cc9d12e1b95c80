/*
 * Sends a homework id with the op shomework.submithandwrittenwork through an ApiRequest typed to
 * Object. execute reads the id from values[0] and wraps the request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/**
 * 标记纸质作业已完成
 */
public class SubmitHandWrittenWorkApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // values[0] is unboxed to int, so a null throws NullPointerException and a non-Integer
        // throws ClassCastException.
        return toBundle(submitHandWrittenWork(context, (Integer) values[0]));
    }

    public static ApiRequest<Object> submitHandWrittenWork(Context context, int homeworkId) throws HttpException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("homework_id", homeworkId);
        params.put("op", "shomework.submithandwrittenwork");
        ApiRequest<Object> result = new ApiRequest<>(Object.class);
        result.request(context, params);
        return result;
    }
}
