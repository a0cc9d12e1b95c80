/*
 * Applies for a validation code: execute casts its first argument to UserEntity, and
 * getValidateCode reads that entity's phone and requestType, adds the device id from DeviceUtils
 * and a fixed business_id of 1, then posts with the op security.applyregist through postAccount
 * into an ApiRequest typed by String.class.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.UserEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;
import zhl.common.utils.DeviceUtils;

public class GetValidateCode extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getValidateCode(context,(UserEntity)values[0]));
    }

    public static ApiRequest<String> getValidateCode(Context context,UserEntity entity) throws HttpException {
        HashMap<String, Object> params = new HashMap<>();
        // entity must be non-null, since its fields are read directly.
        params.put("phone", entity.phone);
        params.put("device_id", DeviceUtils.getDeviceId(context));
        params.put("type", entity.requestType);
        params.put("business_id", 1);
        params.put("op", "security.applyregist");
        ApiRequest<String> apiRequest = new ApiRequest<>(String.class);
        apiRequest.postAccount(context,params);
        return apiRequest;
    }
}
