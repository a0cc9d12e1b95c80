/*
 * Requests a unit's word-practice score history as a list of PaperScoreHistory. The unit id and an
 * op name go into a parameter map, which is handed with a UnitWordHistoryTask to a new ApiRequest.
 * execute lets BaseApi run the same call from positional arguments and wraps the returned request
 * with toBundle.
 */
package com.pelbelor.fep.aphone.poc.question;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.question.PaperScoreHistory;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GeHistorytUnitWordApi  extends BaseApi {
    /**
     * Only unit_id and op are sent. The caller gets back the request object, not the history list
     * itself.
     */
    public static ApiRequest<List<PaperScoreHistory>> getUnitWordHistory(Context ctx,int  unit_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("unit_id", unit_id);
        params.put("op","shomework.getunitwordhistoryresult");
        UnitWordHistoryTask task = new UnitWordHistoryTask();
        ApiRequest<List<PaperScoreHistory>> req = new ApiRequest<List<PaperScoreHistory>>(task);
        req.request(ctx,params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] must be an Integer unit id. A missing argument throws
        // ArrayIndexOutOfBoundsException, another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        return toBundle(getUnitWordHistory(context,(Integer) args[0]));
    }
}
