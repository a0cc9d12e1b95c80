/*
 * Fetches the word score for one unit: execute takes the unit id as its first Integer argument,
 * and getUnitWordScore posts it with a fixed type_id of 1 and the op shomework.getunitwordresult
 * through an ApiRequest on a UnitWordScoreParser, typed to an Integer result.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetUnitWordScoreApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getUnitWordScore(context,(Integer)values[0]));
    }


    public static ApiRequest<Integer> getUnitWordScore(Context context,int unit_id)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("unit_id",unit_id);
        params.put("type_id",1);
        params.put("op", "shomework.getunitwordresult");
        UnitWordScoreParser resultPaser = new UnitWordScoreParser();
        ApiRequest<Integer> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
