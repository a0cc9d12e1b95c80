/*
 * Requests a payment order for the current user: execute unpacks four Integer arguments in the
 * order type, channel id, product id, money, and getUnionPayOrder fills the map, derives
 * or_member_type from the type, adds the user id from OwnApplication as benefit_uid and posts it
 * with postMember through an ApiRequest on a UnionPayOrderParser.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.UnionPayEntity;

import java.io.Serializable;
import java.util.HashMap;

import zhl.common.datadroid.base.BaseApi;

public class GetUnionPayOrderApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(getUnionPayOrder(context,(Integer)values[0],(Integer)values[1],(Integer)values[2],(Integer)values[3]));
    }

    public static ApiRequest<UnionPayEntity> getUnionPayOrder(Context context,int type,int channel_id,int product_id,int money)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("business_id",1);
        params.put("channel_id",channel_id);
        params.put("type",type);
        // The money argument is sent under the key other_monery exactly as spelled.
        params.put("other_monery",money);
        params.put("product_id",product_id);
        // Only type 6 yields or_member_type 2; any other type, for example 3, yields 0.
        if(type == 6){
            params.put("or_member_type",2);
        }else {
            params.put("or_member_type",0);
        }
        params.put("benefit_uid",OwnApplication.getUserId());
        params.put("op", "pay.getupmporder");
        UnionPayOrderParser resultPaser = new UnionPayOrderParser();
        ApiRequest<UnionPayEntity> result = new ApiRequest<>(resultPaser);
        result.postMember(context,params);
        return result;
    }
}
