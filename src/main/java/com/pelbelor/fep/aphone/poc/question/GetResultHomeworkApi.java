/*
 * Fetches a user's recorded answers for a homework as QUserAnswerEntity objects. The static method
 * maps its two ints onto the homework_id and type parameters, adds an op name and starts an
 * ApiRequest backed by ResultHomeworkTask. execute reads both values from BaseApi's argument array
 * in order and wraps the request with toBundle.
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

public class GetResultHomeworkApi extends BaseApi {
    /*获取作业做题记录*/
    public static ApiRequest<List<QUserAnswerEntity>> getResultHomework(Context ctx, int business_id,int flag)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The business_id argument is sent under the key homework_id.
        params.put("homework_id", business_id);
        // flag is forwarded unchanged as the type parameter. This method gives it no meaning of
        // its own.
        params.put("type", flag);
        params.put("op", "shomework.gethomeworkanswer");
        ResultHomeworkTask task = new ResultHomeworkTask();
        ApiRequest<List<QUserAnswerEntity>> req = new ApiRequest<List<QUserAnswerEntity>>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Argument order matters: args[0] is the homework id and args[1] the flag. Both must be
        // non-null Integers.
        return toBundle(getResultHomework(context, (Integer) args[0],(Integer)args[1]));
    }
}
