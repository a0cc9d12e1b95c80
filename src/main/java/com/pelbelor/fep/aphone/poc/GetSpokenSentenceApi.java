/*
 * Loads the sentences of one spoken lesson: execute passes its first Integer argument as the
 * lesson id, and getSpokenSentences posts lesson_id with the op spoken.getsentencedata through an
 * ApiRequest on a SpokenSentenceParser.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetSpokenSentenceApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getSpokenSentences(context,(Integer)values[0]));
    }

    public static ApiRequest<List<SpokenSentenceEntity>> getSpokenSentences(Context context,int lesson_id)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("lesson_id", lesson_id);
        params.put("op", "spoken.getsentencedata");
        SpokenSentenceParser resultPaser = new SpokenSentenceParser();
        ApiRequest<List<SpokenSentenceEntity>> result = new ApiRequest<>(resultPaser);
        // Unlike the scene sentence request this uses plain post; the returned request is what
        // execute wraps with toBundle.
        result.post(context,params);
        return result;
    }
}
