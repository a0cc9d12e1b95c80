/*
 * Updates one field of the student profile and refreshes the cached user. updateUserInfo posts a
 * key, a value and a remark, plus a type flag derived from the key. On success it copies the
 * returned profile fields into the UserEntity held by OwnApplication.getUser(). That shared object
 * then replaces the request's result, so callers of execute see the same instance the rest of the
 * app reads. execute takes key, value and remark from args[0] to args[2].
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.UserEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class UpdateUserinfoApi extends BaseOperation {

    public static ApiRequest<UserEntity> updateUserInfo(Context context,String key,String value,String remark)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key",key);
        map.put("value", value);
        map.put("remark",remark);
        map.put("op", "userinfo.updatestudentinfo");

//        判断更新的是否属于用户信息中的学校信息、年级信息（是则 type 为 1，否则为 0）
        if(key.trim().equalsIgnoreCase("school_id") || key.trim().equalsIgnoreCase("grade_id")){
            map.put("type", 1);
        }else{
            map.put("type", 0);
        }
        ApiRequest<UserEntity> request = new ApiRequest<UserEntity>(UserEntity.class);
        request.postAccount(context, map);

        // The check runs right after postAccount, so the merge sees whatever result that call left
        // on the request. On failure the request is returned with its own result untouched.
        if(request.isSuccess()) {  //保存新的用户信息
            UserEntity user_result = request.getResult();
            if(user_result != null) {
                // Fields are copied one by one into the existing cached object rather than
                // replacing it, so other holders of that reference see the update, and any field
                // not listed keeps its cached value. If there is no cached user, the server's
                // UserEntity stays as the result.
                UserEntity user = OwnApplication.getUser();
                if(user != null) {
                    user.user_id = user_result.user_id;
                    user.avatar_id = user_result.avatar_id;
                    user.avatar_url = user_result.avatar_url;
                    user.nick_name = user_result.nick_name;
                    user.real_name = user_result.real_name;
                    user.sex = user_result.sex;
                    user.birthday = user_result.birthday;
                    user.birthday_str = user_result.birthday_str;
                    user.phone = user_result.phone;
                    user.school_id = user_result.school_id;
                    user.school_name = user_result.school_name;
                    user.grade_id = user_result.grade_id;
                    user.volume = user_result.volume;
                    user.signature = user_result.signature;
                    user.province_code = user_result.province_code;
                    user.province_name = user_result.province_name;
                    user.city_code = user_result.city_code;
                    user.city_name = user_result.city_name;
                    user.area_code = user_result.area_code;
                    user.area_name = user_result.area_name;

                    request.setResult(user);
                }
            }
        }
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        ApiRequest<UserEntity> res = updateUserInfo(context, (String) args[0], (String) args[1], (String) args[2]);
        return toBundle(res);
    }
}
