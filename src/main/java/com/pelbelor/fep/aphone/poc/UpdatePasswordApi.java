/*
 * Changes a password. updatePassword runs both the old and the new password through
 * DialogUtil.encodePassword, so both reach the server in the same encoded form, and posts them
 * with postAccount. No user id is sent. execute takes the old password from args[0] and the new
 * one from args[1].
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.util.DialogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class UpdatePasswordApi extends BaseOperation {

    public static ApiRequest<Object> updatePassword(Context context, String old_pwd, String new_pwd)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("old_password", DialogUtil.encodePassword(old_pwd));
        map.put("new_password", DialogUtil.encodePassword(new_pwd));
        map.put("op", "security.updatepassword");
        ApiRequest<Object> request = new ApiRequest<Object>(Object.class);
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Swapping the two arguments would send the new password as the old one.
        ApiRequest<Object> res = updatePassword(context, (String) args[0], (String) args[1]);
        return toBundle(res);
    }
}
