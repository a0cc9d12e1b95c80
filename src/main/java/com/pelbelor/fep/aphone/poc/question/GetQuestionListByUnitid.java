/*
 * Fetches the word questions of one unit as QInfoEntity objects. The parameters combine the
 * current user's grade_id, the unit id and an op name. They go with a QuestionListByUnitTask into
 * a new ApiRequest, which is returned to the caller. execute maps BaseApi's argument array onto
 * this method and wraps the result with toBundle.
 */
package com.pelbelor.fep.aphone.poc.question;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.OwnApplication;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetQuestionListByUnitid  extends BaseApi {
    /**
     * 获取试题库
     * @param ctx
     * @param unit_id 单元id
     * @return 所有题目
     * @throws HttpException
     */
    public static ApiRequest<List<QInfoEntity>> getQuestionListByUnitId(Context ctx, int unit_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The grade comes from OwnApplication.getUser() when the call is made, so a user must be
        // available then. A null user throws NullPointerException here.
        params.put("grade_id", OwnApplication.getUser().grade_id);
        params.put("unit_id", unit_id);
        // The op selects word questions by unit. The unit_id value is sent exactly as given, with
        // no range check.
        params.put("op","question.getwordquestionlistbyunitid");

        QuestionListByUnitTask task = new QuestionListByUnitTask();
        ApiRequest<List<QInfoEntity>> req = new ApiRequest<List<QInfoEntity>>(task);
        req.request(ctx, params);
        return req;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] is cast and unboxed to the unit id. A missing, null or non-Integer argument
        // throws at this point.
        return toBundle(getQuestionListByUnitId(context, (Integer) args[0]));
    }
}
