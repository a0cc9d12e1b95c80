/*
 * Requests a login verification: execute ignores its values, and getLoginVerification posts a
 * fixed business_id of 1 with the op userinfo.loginverify via postAccount through an ApiRequest
 * typed by VerificationEntity.class, returning that request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.VerificationEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class LoginVerifyApi  extends BaseApi{

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getLoginVerification(context));
    }


    public static ApiRequest<VerificationEntity> getLoginVerification(Context context) throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("business_id", 1);
        params.put("op", "userinfo.loginverify");
        ApiRequest<VerificationEntity> result = new ApiRequest<>(VerificationEntity.class);
        // postAccount is the same post used by the user info and validation code requests.
        result.postAccount(context,params);
        return result;
    }
}
