/*
 * Submits a reward result: execute unpacks the caller's arguments, and submitRewardResult fills a
 * parameter map, posts it through an ApiRequest built on a SubmitRewardParser and returns that
 * request for toBundle to wrap.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.AwardResultEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetRewardApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // values must hold at least three Integers in the order reward type, module id, module
        // score; a shorter array throws ArrayIndexOutOfBoundsException and a null entry throws
        // NullPointerException when unboxed.
        return toBundle(submitRewardResult(context,(Integer)values[0],(Integer)values[1],(Integer)values[2]));
    }

    public static ApiRequest<AwardResultEntity> submitRewardResult(Context context,int reward_type,int model_id,int model_score)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        // user_type is fixed at 1 here, while every other field comes from the caller.
        params.put("user_type", 1);
        params.put("reward_type", reward_type);
        params.put("modular_id",model_id);
        params.put("modular_score",model_score);
        params.put("op", "reward.submitrewardresult");
        SubmitRewardParser resultPaser = new SubmitRewardParser();
        ApiRequest<AwardResultEntity> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
