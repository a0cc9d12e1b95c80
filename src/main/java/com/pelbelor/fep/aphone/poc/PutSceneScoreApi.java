/*
 * Submits a whole scene test result: execute casts its arguments to a SceneResultEntity, a
 * ContentType and an Integer degree, and putSceneScore fills the map from the entity's scene id,
 * last score urls, jsons, score, star and audio span times, plus a fixed business_id of 1, the
 * type value and the degree, then posts with the op scene.sumbitwholeoraltest via postScene.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.common.ContentType;
import com.pelbelor.fep.aphone.entity.SceneResultEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class PutSceneScoreApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(putSceneScore(context,(SceneResultEntity)values[0],(ContentType)values[1],(Integer)values[2]));
    }


    public static ApiRequest<Object> putSceneScore(Context context,SceneResultEntity entity,ContentType type,int degree)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("scene_id",entity.scene_id);
        params.put("business_id",1);
        params.put("source_type",type.getValue());
        params.put("audio_urls",entity.last_score_urls);
        params.put("result_jsons",entity.last_score_jsons);
        params.put("score",entity.last_score);
        params.put("star",entity.star);
        params.put("difficlty_degree",degree);
        params.put("audio_span_times",entity.audio_span_times);
        params.put("op", "scene.sumbitwholeoraltest");
        SceneScoreParser resultPaser = new SceneScoreParser();
        // The request is typed to Object, unlike the Integer of the lesson score request, so
        // callers get an untyped result.
        ApiRequest<Object> result = new ApiRequest<>(resultPaser);
        result.postScene(context,params);
        return result;
    }
}
