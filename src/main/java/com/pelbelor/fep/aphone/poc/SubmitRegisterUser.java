/*
 * Submits a student's registration details. submitRegisterUser takes the user id, code, password
 * and real name from a UserEntity, runs the password through DialogUtil.encodePassword, and posts
 * the map with postAccount. The request is typed to parse a UserEntity back. execute casts args[0]
 * to UserEntity and bundles the request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.util.DialogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class SubmitRegisterUser extends BaseOperation {
    public static ApiRequest<UserEntity> submitRegisterUser(Context context, UserEntity ent)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("user_id", ent.user_id);
        map.put("code", ent.code);
        // Only the password is transformed; the other fields are sent as they are stored on the
        // entity.
        map.put("password", DialogUtil.encodePassword(ent.password));
        map.put("real_name", ent.real_name);
        map.put("op", "regist.submitstudentinfo");

        ApiRequest<UserEntity> request = new ApiRequest<UserEntity>(new SubmitRegisterUserRequest());
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        ApiRequest<UserEntity> res = submitRegisterUser(context, (UserEntity)args[0]);
        return toBundle(res);
    }
}
