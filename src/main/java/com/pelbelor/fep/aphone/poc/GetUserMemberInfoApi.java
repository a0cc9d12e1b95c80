/*
 * Fetches member info for a user type: execute passes its first Integer argument as user_type, and
 * getUserMemberInfo posts it with the op member.getusermemberinfo via postMember through an
 * ApiRequest on a UserMemberInfoParser, typed to a UserMemberEntity result.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.UserMemberEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetUserMemberInfoApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getUserMemberInfo(context,(Integer)values[0]));
    }


    public static ApiRequest<UserMemberEntity> getUserMemberInfo(Context context,int user_type)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_type",user_type);
        params.put("op", "member.getusermemberinfo");
        UserMemberInfoParser resultPaser = new UserMemberInfoParser();
        ApiRequest<UserMemberEntity> result = new ApiRequest<>(resultPaser);
        // postMember is the post shared by the member.* and pay.* requests here, not plain post.
        result.postMember(context,params);
        return result;
    }
}
