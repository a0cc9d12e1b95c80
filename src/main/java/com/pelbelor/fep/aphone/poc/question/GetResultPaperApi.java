/*
 * Fetches a user's recorded answers for one paper as QUserAnswerEntity objects. The paper id and
 * an op name are put into a map, and an ApiRequest built on ResultPaperTask is started with them.
 * execute takes the paper id from BaseApi's first argument and returns the request converted by
 * toBundle.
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

public class GetResultPaperApi extends BaseApi {
    /*获取试卷做题记录*/
    public static ApiRequest<List<QUserAnswerEntity>> getResultPaper(Context ctx, int paper_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("paper_id", paper_id);
        // Only paper_id and op are sent, with no type flag, unlike the homework answer lookup.
        params.put("op", "paper.getpaperresult");
        ResultPaperTask task = new ResultPaperTask();
        ApiRequest<List<QUserAnswerEntity>> req = new ApiRequest<List<QUserAnswerEntity>>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // A missing, null or non-Integer args[0] throws before any request exists.
        return toBundle(getResultPaper(context, (Integer) args[0]));
    }
}
