/*
 * Fetches a user's recorded answers for a unit's word practice as QUserAnswerEntity objects. The
 * unit id, a fixed type_id and an op name form the parameters of an ApiRequest driven by
 * ResultUnitWordTask. execute supplies the unit id from BaseApi's argument array and wraps the
 * request with toBundle.
 */
package com.pelbelor.fep.aphone.poc.question;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetResultUnitWordApi extends BaseApi {
    /*获取单元单词做题记录*/
    public static ApiRequest<List<QUserAnswerEntity>> getResultUnitWord(Context ctx, int business_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The business_id argument is sent under the key unit_id.
        params.put("unit_id", business_id);
        // type_id is always 2 in this call, and callers cannot change it.
        params.put("type_id", 2);
        params.put("op", "shomework.getunitwordresult");
        ResultUnitWordTask task = new ResultUnitWordTask();
        ApiRequest<List<QUserAnswerEntity>> req = new ApiRequest<List<QUserAnswerEntity>>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Only args[0] is read. Any further arguments are ignored.
        return toBundle(getResultUnitWord(context, (Integer) args[0]));
    }
}
