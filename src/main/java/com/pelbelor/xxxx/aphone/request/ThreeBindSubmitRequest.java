/*
 * Sends a third-party account's details to the default server under the submitbindinginfo op_path
 * so the account is linked with a phone number and code. The reply is parsed into
 * ThreeIsBindEntity, the same type the is-bind check uses.
 */
package com.pelbelor.xxxx.aphone.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.xxxx.aphone.common.entity.ThreeLoginEntity;
import com.pelbelor.xxxx.aphone.entity.ThreeIsBindEntity;
import com.pelbelor.xxxx.aphone.util.PasswordEncoder;

import java.util.HashMap;

import zhl.common.request.BaseRequest;
import zhl.common.request.RequestFactory;

//绑定请求
public class ThreeBindSubmitRequest extends RequestFactory {
    @Override
    public BaseRequest create(Object... args) {
        // args[0] must be a ThreeLoginEntity; any other type throws ClassCastException.
        ThreeLoginEntity entity = (ThreeLoginEntity)args[0];

        return buildBindSubmitRequest(entity);
    }

    public static BaseRequest buildBindSubmitRequest(ThreeLoginEntity entity) {
        HashMap<String, Object> paramsmap = new HashMap<>();
        // The fields are copied as they are, so null fields are still sent as keys with null
        // values.
        paramsmap.put("phone", entity.phone);
        // The password is optional: it is added only when non-empty and is encoded with
        // PasswordEncoder, never sent as plain text. Otherwise the key is left out.
        if (!TextUtils.isEmpty(entity.password)) {
            paramsmap.put("password", PasswordEncoder.encode(entity.password));
        }
        paramsmap.put("code", entity.code);
        paramsmap.put("app_id", entity.app_id);
        paramsmap.put("open_id", entity.openid);
        paramsmap.put("access_token", entity.accesstoken);
        paramsmap.put("refresh_token", entity.refreshtoken);
        paramsmap.put("expiration", entity.expiration);
        paramsmap.put("name", entity.name);
        paramsmap.put("icon_url", entity.iconurl);
        paramsmap.put("sex", entity.sex);
        paramsmap.put("province", entity.province);
        paramsmap.put("city", entity.city);
        paramsmap.put("country", entity.country);
        // The dots become path segments, giving information/userinfo/submitbindinginfo after the
        // default host.
        paramsmap.put("op_path", "information.userinfo.submitbindinginfo");
        paramsmap.put("client_id", "fep");
        paramsmap.put("business_id", 1);
        TypeToken<ThreeIsBindEntity> type = new TypeToken<ThreeIsBindEntity>() {};
        return (BaseRequest) new ApiRequest<>(type).sendDefault(paramsmap);
    }
}
