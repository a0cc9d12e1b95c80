/*
 * Fetches one config entry by key. execute takes the key from values[0], and getConfig builds a
 * map holding that key and the op common.getconfigbykey. It passes the map to an ApiRequest typed
 * to SpokenConfigEntity, and execute wraps that request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.spoken.SpokenConfigEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

/**
 * 按key获取配置
 */
public class GetConfigByKeyApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // Throws ClassCastException if values[0] is not a String.
        return toBundle(getConfig(context, (String) values[0]));
    }

    public static ApiRequest<SpokenConfigEntity> getConfig(Context context, String key) throws HttpException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("op", "common.getconfigbykey");
        ApiRequest<SpokenConfigEntity> result = new ApiRequest<>(SpokenConfigEntity.class);
        result.request(context, params);
        return result;
    }
}
