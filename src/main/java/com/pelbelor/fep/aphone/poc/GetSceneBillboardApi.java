/*
 * Fetches the ranking for one scene: execute passes its first argument as the scene id to
 * getSceneBillboard, which posts scene_id and the op spoken.getlessonoraltestranking through an
 * ApiRequest built on a SceneBillboardParser and returns that request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.BillboardSceneEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetSceneBillboardApi extends BaseApi {


    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // values[0] must be a non-null Integer; any other type fails the cast with
        // ClassCastException.
        return toBundle(getSceneBillboard(context,(Integer)values[0]));
    }


    public static ApiRequest<BillboardSceneEntity> getSceneBillboard(Context context,int scene_id)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("scene_id", scene_id);
        params.put("op", "spoken.getlessonoraltestranking");
        SceneBillboardParser resultPaser = new SceneBillboardParser();
        ApiRequest<BillboardSceneEntity> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
