/*
 * Fetches questions for a list of word ids as QInfoEntity objects. The current user's grade_id,
 * the word id list and an op name form the parameter map, which a QuestionListByWordTask-backed
 * ApiRequest receives along with the context. execute is the BaseApi adapter that pulls the list
 * from args[0] and returns toBundle of the request.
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

public class GetQuestionListByWordIdApi extends BaseApi {
    public static ApiRequest<List<QInfoEntity>> getQuestionListByWordId(Context ctx, List<String> wordIdList)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // grade_id is taken from the logged-in user, not from the caller. If getUser() returns
        // null, this throws NullPointerException.
        params.put("grade_id", OwnApplication.getUser().grade_id);
        // The caller's list is stored in the map by reference. An empty list is put in unchanged,
        // with no check.
        params.put("word_id_list", wordIdList);
        params.put("op", "question.getquestionlistbyword");

        QuestionListByWordTask task = new QuestionListByWordTask();
        ApiRequest<List<QInfoEntity>> req = new ApiRequest<List<QInfoEntity>>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // The unchecked cast verifies only that args[0] is a List. Its element type is not checked
        // here.
        return toBundle(getQuestionListByWordId(context, (List<String>) args[0]));
    }
}
