/*
 * Checks a message verification code. validateMsgCode posts the phone, the old phone, the code, a
 * numeric type and a fixed business_id of 1. The request is typed to parse a
 * MessageValidateEntity, the type whose uid and code UpdateForgetPwdApi reads. execute unpacks
 * three strings and one Integer in that order.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.MessageValidateEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class ValidateMsgCodeApi extends BaseOperation {

    public static ApiRequest<MessageValidateEntity> validateMsgCode(Context context,String phone,String old_phone, String code ,int type)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("phone",phone);
        map.put("old_phone",old_phone);
        map.put("code", code);
        map.put("type",type);
        map.put("business_id", 1);
        map.put("op", "security.checkmsgcode");
        ApiRequest<MessageValidateEntity> request = new ApiRequest<MessageValidateEntity>(MessageValidateEntity.class);
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[3] is unboxed to int, so it must be a non-null Integer.
        ApiRequest<MessageValidateEntity> res = validateMsgCode(context, (String) args[0], (String) args[1], (String) args[2], (Integer) args[3]);
        return toBundle(res);
    }

}
