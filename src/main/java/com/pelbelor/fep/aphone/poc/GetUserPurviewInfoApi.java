/*
 * Fetches purview entries for a grade and volume: execute takes two Integer arguments in that
 * order, and getUserPurviewInfo posts them with a fixed business_id of 1 and the op
 * member.getuserpurviewinfo via postMember through an ApiRequest on a UserPurviewParser, returning
 * a request typed to a list of UserPurviewEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.UserPurviewEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetUserPurviewInfoApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // values[0] is the grade id and values[1] the volume; swapping them sends each value under
        // the other key.
        return toBundle(getUserPurviewInfo(context,(Integer)values[0],(Integer) values[1]));
    }

    public static ApiRequest<List<UserPurviewEntity>> getUserPurviewInfo(Context context, int grade_id, int volume) throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("business_id",1);
        params.put("grade_id",grade_id);
        params.put("volume",volume);
        params.put("op", "member.getuserpurviewinfo");
        UserPurviewParser resultPaser = new UserPurviewParser();
        ApiRequest<List<UserPurviewEntity>> result = new ApiRequest<>(resultPaser);
        result.postMember(context,params);
        return result;
    }
}
