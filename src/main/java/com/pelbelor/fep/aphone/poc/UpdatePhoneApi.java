/*
 * Changes the account phone number. updatePhone posts the new number and a code exactly as given,
 * with no encoding, via postAccount. execute takes the phone from args[0] and the code from
 * args[1], and bundles the request, which is typed to Object.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class UpdatePhoneApi extends BaseOperation {

    public static ApiRequest<Object> updatePhone(Context context, String new_phone, String code)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("new_phone", new_phone);
        // The code is sent as a raw string; no trimming or format check happens here.
        map.put("code", code);
        map.put("op", "security.updatephone");
        ApiRequest<Object> request = new ApiRequest<Object>(Object.class);
        request.postAccount(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        ApiRequest<Object> res = updatePhone(context, (String) args[0], (String) args[1]);
        return toBundle(res);
    }
}
