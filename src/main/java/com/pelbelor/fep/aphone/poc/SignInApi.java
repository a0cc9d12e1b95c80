/*
 * Fetches sign-in data. getSignInInfo posts only a fixed user_type of 1 and the op name, so
 * nothing but the context varies between calls. execute ignores its args and bundles the request,
 * which is typed as SignInInfoEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SignInInfoEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class SignInApi extends BaseOperation {

    public static ApiRequest<SignInInfoEntity> getSignInInfo(Context context)  throws HttpException {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("user_type", 1);
        map.put("op", "reward.getsigndata");

        ApiRequest<SignInInfoEntity> request = new ApiRequest<SignInInfoEntity>(new SignInRequest());
        request.post(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // No argument is read, so callers may pass none.
        ApiRequest<SignInInfoEntity> res = getSignInInfo(context);
        return toBundle(res);
    }

}
