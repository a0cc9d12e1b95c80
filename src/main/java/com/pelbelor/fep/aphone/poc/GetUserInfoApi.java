/*
 * Fetches the student's info and merges it with state the application already holds: getUserInfo
 * posts the op userinfo.getstudentinfo with postAccount through an ApiRequest typed by
 * UserEntity.class rather than a parser, then copies memberInfo from OwnApplication's current user
 * onto the fetched result.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.UserEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetUserInfoApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getUserInfo(context));
    }


    public static ApiRequest<UserEntity> getUserInfo(Context context) throws HttpException {
        ApiRequest<UserEntity> apiRequest = new ApiRequest<UserEntity>(UserEntity.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("op", "userinfo.getstudentinfo");
        apiRequest.postAccount(context,params);
        // keep the member info already held by the application
        if(apiRequest.getResult() != null){
            // Both checks are needed: with no result or no current user the fetched memberInfo is
            // left as it is instead of throwing NullPointerException.
            if(OwnApplication.getUser() != null)
                apiRequest.getResult().memberInfo = OwnApplication.getUser().memberInfo;
        }
        return apiRequest;
    }
}
