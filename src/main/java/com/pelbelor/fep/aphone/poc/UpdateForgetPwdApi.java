/*
 * Resets a forgotten password. updateForgetPassword encodes the new password with
 * DialogUtil.encodePassword and posts it with the uid and code of a MessageValidateEntity, the
 * type ValidateMsgCodeApi parses. The request is typed to String. execute expects the password in
 * args[0] and the entity in args[1].
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.MessageValidateEntity;
import com.pelbelor.fep.aphone.util.DialogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class UpdateForgetPwdApi extends BaseOperation {

    public static ApiRequest<String> updateForgetPassword(Context context, String pwd, MessageValidateEntity uid_code)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("new_password", DialogUtil.encodePassword(pwd));
        // uid_code must be non-null, because its uid and code are read directly.
        map.put("user_id",uid_code.uid);
        map.put("code",uid_code.code);
        map.put("op", "security.updateforgetpassword");
        ApiRequest<String> request = new ApiRequest<String>(String.class);
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        ApiRequest<String> res = updateForgetPassword(context, (String) args[0],(MessageValidateEntity)args[1]);
        return toBundle(res);
    }
}
