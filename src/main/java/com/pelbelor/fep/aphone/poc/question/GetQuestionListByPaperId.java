/*
 * Fetches every question of one paper as QInfoEntity objects. The static method sends the paper id
 * with an op name through an ApiRequest backed by QuestionListByPaperIdTask. execute lets BaseApi
 * invoke it with the paper id as its first Serializable argument and converts the request via
 * toBundle.
 */
package com.pelbelor.fep.aphone.poc.question;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetQuestionListByPaperId  extends BaseApi {
    /**
     * 获取试题库
     * @param ctx
     * @param paper_id 试卷id
     * @return 所有题目
     * @throws HttpException
     */
    public static ApiRequest<List<QInfoEntity>> getQuestionListByPaperId(Context ctx, int paper_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("paper_id", paper_id);
        // Only paper_id and op are sent. The user's grade is not included, unlike the unit and
        // word question lookups.
        params.put("op","paper.getquestionlistbypaperid");

        QuestionListByPaperIdTask task = new QuestionListByPaperIdTask();
        ApiRequest<List<QInfoEntity>> req = new ApiRequest<List<QInfoEntity>>(task);
        req.request(ctx, params);
        return req;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // The first argument must be a non-null Integer. Anything else throws before the request
        // is created.
        return toBundle(getQuestionListByPaperId(context, (Integer) args[0]));
    }
}
