/*
 * Fetches the score ratio configuration: execute ignores its values and calls getRatioConfig,
 * which posts only the op spoken.getratioconfig through an ApiRequest on a RatioConfigParser and
 * returns the request, typed to a list of ScoreRatioEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ScoreRatioEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetratioConfigApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // No values are read, so execute may be called with an empty array.
        return toBundle(getRatioConfig(context));
    }
    public static ApiRequest<List<ScoreRatioEntity>> getRatioConfig(Context context)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("op", "spoken.getratioconfig");
        RatioConfigParser resultPaser = new RatioConfigParser();
        ApiRequest<List<ScoreRatioEntity>> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
