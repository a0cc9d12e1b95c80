/*
 * Loads the list of spoken scenes: execute ignores its values and calls getSpokenScene, which
 * posts only the op scene.getscenedata through an ApiRequest on a SpokenSceneParser.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetSpokenSceneApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getSpokenScene(context));
    }

    public static ApiRequest<List<SpokenSceneEntity>> getSpokenScene(Context context)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("op", "scene.getscenedata");
        SpokenSceneParser resultPaser = new SpokenSceneParser();
        ApiRequest<List<SpokenSceneEntity>> result = new ApiRequest<>(resultPaser);
        // postScene is used here rather than post, as in the other scene.* op requests; changing
        // the call changes which ApiRequest post method handles the map.
        result.postScene(context,params);
        return result;
    }
}
