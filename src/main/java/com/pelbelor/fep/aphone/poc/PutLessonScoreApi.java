/*
 * Submits a whole spoken-lesson test result: execute casts its arguments to a SpokenResultEntity,
 * a ContentType and an Integer degree, and putLessonScore copies the entity's lesson id, last
 * score urls, jsons, score, star and audio span times into the map together with the content
 * type's value and the degree, posting it with the op spoken.sumbitwholeoraltest through an
 * ApiRequest on a LessonScoreParser typed to Integer.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.entity.SpokenResultEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class PutLessonScoreApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(putLessonScore(context,(SpokenResultEntity)values[0],(ContentType)values[1],(Integer)values[2]));
    }

    public static ApiRequest<Integer> putLessonScore(Context context,SpokenResultEntity entity,ContentType type,int degree)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("lesson_id",entity.lesson_id);
        // type and entity must be non-null, otherwise type.getValue() or the entity field reads
        // throw NullPointerException.
        params.put("source_type",type.getValue());
        params.put("audio_urls",entity.last_score_urls);
        params.put("result_jsons",entity.last_score_jsons);
        params.put("score",entity.last_score);
        params.put("star",entity.star);
        params.put("audio_span_times",entity.audio_span_times);
        params.put("op", "spoken.sumbitwholeoraltest");
        params.put("difficlty_degree",degree);
        LessonScoreParser resultPaser = new LessonScoreParser();
        ApiRequest<Integer> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
