/*
 * Submits a praise change for a ranking entry: execute unpacks rank id, lesson id and type as
 * three Integers in that order, and putPriseChange posts them with the op
 * spoken.submitoraltestpraise through an ApiRequest on a PriseChangeParser typed to Integer.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class PutPriseChangeApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // The cast order must match rank id, lesson id, type; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return toBundle(putPriseChange(context,(Integer)values[0],(Integer)values[1],(Integer)values[2]));
    }

    public static ApiRequest<Integer> putPriseChange(Context context,int rank_id,int lesson_id,int type)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("rank_id",rank_id);
        params.put("lesson_id",lesson_id);
        params.put("type",type);
        params.put("op", "spoken.submitoraltestpraise");
        PriseChangeParser resultPaser = new PriseChangeParser();
        ApiRequest<Integer> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
