/*
 * Requests the score history of one paper as a list of PaperScoreHistory. The static method puts
 * the paper id and an op name into a map, pairs a PaperHistoryTask with a new ApiRequest and
 * starts it with the context. execute adapts this to BaseApi's Serializable argument array and
 * converts the request with toBundle.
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

public class GetHistoryPaperApi extends BaseApi {
    /**
     * 获取试卷做题历史
     * @param ctx
     * @param paper_id 试卷id
     * @return 试卷做题历史
     * @throws HttpException
     */
    public static ApiRequest<List<PaperScoreHistory>> getPaperHistory(Context ctx,int  paper_id)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("paper_id", paper_id);
        // The request has exactly two parameters, paper_id and op. Unlike the question-list calls,
        // no grade_id is added.
        params.put("op","paper.getpaperhistoryresult");
        PaperHistoryTask task = new PaperHistoryTask();
        ApiRequest<List<PaperScoreHistory>> req = new ApiRequest<List<PaperScoreHistory>>(task);
        req.request(ctx,params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] is unboxed from Integer. A null, a non-Integer or an empty array fails here,
        // before any parameter map is built.
        return toBundle(getPaperHistory(context,(Integer) args[0]));
    }
}
