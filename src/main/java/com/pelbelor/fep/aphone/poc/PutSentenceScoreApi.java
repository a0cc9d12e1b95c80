/*
 * Sends the score of one spoken lesson sentence the same way as PutSceneSentenceScoreApi, but
 * keyed by lesson_id instead of scene and business ids, and posted with plain post rather than
 * postScene. The entity's last_ fields supply the audio URL, span time, result JSON and score.
 * execute unpacks its arguments, calls putSentenceScore and wraps the request with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class PutSentenceScoreApi extends BaseOperation {

    public static ApiRequest<Object> putSentenceScore(Context context, SpokenSentenceEntity ent, int dif_decree)  throws HttpException {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("source_type", 1);
        map.put("lesson_id", ent.lesson_id);
        map.put("sentence_id", ent.sentence_id);
        map.put("audio_url", ent.last_audio_url);
        map.put("audio_span_time", ent.last_audio_span_time);
        map.put("result_json", ent.last_result_json);
        map.put("score", ent.last_score);
        map.put("difficlty_degree", dif_decree);
        map.put("op", "spoken.sumbitsimpleoraltest");

        ApiRequest<Object> request = new ApiRequest<Object>(new SentenceScoreRequest());
        request.post(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Index order matters: the entity goes in args[0] and the difficulty in args[1].
        ApiRequest<Object> res = putSentenceScore(context, (SpokenSentenceEntity) args[0], (Integer) args[1]);
        return toBundle(res);
    }

}
