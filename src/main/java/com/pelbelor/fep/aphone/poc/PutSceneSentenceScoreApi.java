/*
 * Sends the score of one spoken scene sentence. putSceneSentenceScore fills a parameter map from
 * the entity's ids and its last_ audio, result and score fields, adds the difficulty argument and
 * the op name, and posts the map with postScene. execute unpacks the BaseOperation arguments,
 * calls it and wraps the request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class PutSceneSentenceScoreApi extends BaseOperation {

    public static ApiRequest<Object> putSceneSentenceScore(Context context, SpokenSceneSentenceEntity ent, int dif_decree)  throws HttpException {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("source_type", 1);
        map.put("business_id", 1);
        map.put("scene_id", ent.scene_id);
        map.put("sentence_id", ent.sentence_id);
        map.put("audio_url", ent.last_audio_url);
        map.put("audio_span_time", ent.last_audio_span_time);
        map.put("difficlty_degree", dif_decree);
        map.put("result_json", ent.last_result_json);
        map.put("score", ent.last_score);
        map.put("op", "scene.sumbitsimpleoraltest");
        ApiRequest<Object> request = new ApiRequest<Object>(new SceneSentenceScoreRequest());
        request.postScene(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] must be a SpokenSceneSentenceEntity and args[1] an Integer; a null Integer
        // throws NullPointerException when it is unboxed to int.
        ApiRequest<Object> res = putSceneSentenceScore(context, (SpokenSceneSentenceEntity) args[0], (Integer) args[1]);
        return toBundle(res);
    }

}
