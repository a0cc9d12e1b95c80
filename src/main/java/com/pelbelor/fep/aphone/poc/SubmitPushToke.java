/*
 * Registers a push token. submitPushToken sends a fixed business_id of 1, the user id and the
 * token with postNotify, and execute bundles the resulting request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class SubmitPushToke extends BaseOperation {

    public static ApiRequest<Object> submitPushToken(Context context, long uid, String token)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("business_id", 1);
        map.put("user_id", uid);
        map.put("token", token);
        map.put("op", "notify.submittoken");

        ApiRequest<Object> request = new ApiRequest<Object>(new SubmitPushTokenRequest());
        request.postNotify(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // execute reads the user id from args[1] as a Long and the token from args[2], and args[0]
        // is never read. Callers must therefore pass at least three arguments, with the id boxed
        // as Long rather than Integer.
        ApiRequest<Object> res = submitPushToken(context, (Long) args[1], (String) args[2]);
        return toBundle(res);
    }
}
