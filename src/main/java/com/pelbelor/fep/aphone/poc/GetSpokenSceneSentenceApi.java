/*
 * Loads the sentences of one scene: execute passes its first Integer argument as the scene id, and
 * getSceneSentences posts scene_id with the op scene.getsentencedata via postScene through an
 * ApiRequest on a SceneSentenceParser, returning a request typed to a list of
 * SpokenSceneSentenceEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetSpokenSceneSentenceApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // values[0] is unboxed into the int scene id, so a null entry throws NullPointerException.
        return toBundle(getSceneSentences(context,(Integer)values[0]));
    }

    public static ApiRequest<List<SpokenSceneSentenceEntity>> getSceneSentences(Context context, int scene_id)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("scene_id",scene_id);
        params.put("op", "scene.getsentencedata");
        SceneSentenceParser resultPaser = new SceneSentenceParser();
        ApiRequest<List<SpokenSceneSentenceEntity>> result = new ApiRequest<>(resultPaser);
        result.postScene(context,params);
        return result;
    }
}
