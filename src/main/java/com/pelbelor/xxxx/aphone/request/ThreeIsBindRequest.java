/*
 * Asks the default server whether an open id and app id pair is already bound, using the
 * ifhasbindweixinopenid op_path. The reply is parsed into ThreeIsBindEntity.
 */
package com.pelbelor.xxxx.aphone.request;

import com.google.gson.reflect.TypeToken;
import com.pelbelor.xxxx.aphone.entity.ThreeIsBindEntity;

import java.util.HashMap;

import zhl.common.request.BaseRequest;
import zhl.common.request.RequestFactory;

//第三方账号是否已经绑定请求
public class ThreeIsBindRequest extends RequestFactory {
    @Override
    public BaseRequest create(Object... args) {
        // args are read in order as openid and then appid, and both must be Strings.
        String openid = (String)args[0];
        String appid = (String)args[1];

        return buildIsBindRequest(openid, appid);
    }

    public static BaseRequest buildIsBindRequest(String openid , String appid ) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("open_id", openid);
        map.put("app_id", appid);
        map.put("business_id", 1);
        map.put("client_id", "fep");
        map.put("op_path", "information.weixinapi.ifhasbindweixinopenid");
        TypeToken<ThreeIsBindEntity> type = new TypeToken<ThreeIsBindEntity>() {};
        return (BaseRequest) new ApiRequest<>(type).sendDefault(map);
    }

}
