/*
 * Submits a member purchase: execute passes its first two Integer arguments as product id and pay
 * channel, and purchaseMember posts them as product_id and pay_channel with the op
 * member.purchasemember via postMember through an ApiRequest on a PurchaseMemberParser, typed to
 * PurchaseMemberResult.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.PurchaseMemberResult;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class PurchaseMemberApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // The argument order is product id first, pay channel second.
        return toBundle(purchaseMember(context,(Integer) values[0],(Integer)values[1]));
    }


    public static ApiRequest<PurchaseMemberResult> purchaseMember(Context context, int productId, int payChannel)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id",productId);
        params.put("pay_channel",payChannel);
        params.put("op", "member.purchasemember");
        PurchaseMemberParser resultPaser = new PurchaseMemberParser();
        ApiRequest<PurchaseMemberResult> result = new ApiRequest<>(resultPaser);
        result.postMember(context,params);
        return result;
    }
}
