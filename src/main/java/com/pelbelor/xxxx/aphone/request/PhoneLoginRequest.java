/*
 * Creates the SMS-code login request for a user id. It is posted to the default server under the
 * op_path shown below, and the reply is parsed into PhoneLoginEntity.
 */
package com.pelbelor.xxxx.aphone.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.xxxx.aphone.entity.PhoneLoginEntity;

import java.util.HashMap;

import zhl.common.request.BaseRequest;
import zhl.common.request.RequestFactory;

//登录请求
public class PhoneLoginRequest extends RequestFactory {
    @Override
    public BaseRequest create(Object... args) {
        // args must be a String code and then an Integer uid. A wrong type throws
        // ClassCastException, and a null uid fails when unboxed.
        String smscode = (String)args[0];
        int uid = (Integer)args[1];

        return buildPhoneLoginRequest(smscode, uid);
    }

    public static BaseRequest buildPhoneLoginRequest(String smscode , int uid) {
        HashMap<String, Object> paramsmap = new HashMap<>();
        paramsmap.put("business_id", 1);
        paramsmap.put("client_id", "fep");
        paramsmap.put("code", smscode);
        paramsmap.put("uid", uid);
        // This becomes the path information/userinfo/getusertokenbysmscode under the default host.
        paramsmap.put("op_path", "information.userinfo.getusertokenbysmscode");
        TypeToken<PhoneLoginEntity> type = new TypeToken<PhoneLoginEntity>() {};
        return (BaseRequest) new ApiRequest<>(type).sendDefault(paramsmap);
    }
}
