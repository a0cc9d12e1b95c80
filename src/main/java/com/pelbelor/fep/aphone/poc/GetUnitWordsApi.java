/*
 * Loads the word list of one unit: execute passes its first Integer argument as the unit id, and
 * getUnitWords posts unit_id with the op shomework.getwordlistbyunitid through an ApiRequest on a
 * UnitWordsParser, returning a request typed to a list of ReciteWordEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.ReciteWordEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetUnitWordsApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // A null or non-Integer values[0] fails here before any request is built.
        return toBundle(getUnitWords(context,(Integer)values[0]));
    }


    public static ApiRequest<List<ReciteWordEntity>> getUnitWords(Context context,int unit_id)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("unit_id", unit_id);
        params.put("op", "shomework.getwordlistbyunitid");
        UnitWordsParser resultPaser = new UnitWordsParser();
        ApiRequest<List<ReciteWordEntity>> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
