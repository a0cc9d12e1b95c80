/*
 * Requests the share configuration for one type: execute reads the type as its first Integer
 * argument, and getShareInfo posts it with the op common.getshareconfig through an ApiRequest on a
 * ShareConfigParser, whose result type is a list of SocializeShareEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;
import zhl.common.share.SocializeShareEntity;

public class GetShareInfoApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getShareInfo(context,(Integer)values[0]));
    }

    public static ApiRequest<List<SocializeShareEntity>> getShareInfo(Context context,int type)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        // HashMap keeps no insertion order, so the order of these put calls does not change what
        // the map holds.
        params.put("op", "common.getshareconfig");
        params.put("type",type);
        ShareConfigParser resultPaser = new ShareConfigParser();
        ApiRequest<List<SocializeShareEntity>> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
