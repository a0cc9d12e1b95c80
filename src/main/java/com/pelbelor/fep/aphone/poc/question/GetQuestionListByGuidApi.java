/*
 * Fetches full question entities (QInfoEntity) for a given list of question GUIDs. The static
 * method combines the current user's grade with the GUID list and an op name, then starts an
 * ApiRequest driven by QuestionListByGuidTask. execute is the BaseApi entry point that unpacks the
 * list from its arguments and wraps the request with toBundle.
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

public class GetQuestionListByGuidApi extends BaseApi {
    public static ApiRequest<List<QInfoEntity>> getQuestionListByGuid(Context ctx, List<String> questionGuidList)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // grade_id is read from the logged-in user at call time rather than passed in. If
        // OwnApplication.getUser() returns null, this line throws NullPointerException.
        params.put("grade_id", OwnApplication.getUser().grade_id);
        // HashMap.put stores the caller's list by reference, not a copy.
        params.put("question_guid_list", questionGuidList);
        params.put("op", "question.getquestionlist");

        QuestionListByGuidTask task = new QuestionListByGuidTask();
        ApiRequest<List<QInfoEntity>> req = new ApiRequest<List<QInfoEntity>>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Because of type erasure, this cast only checks that args[0] is a List. Elements that are
        // not Strings pass here and fail only where they are read as String.
        return toBundle(getQuestionListByGuid(context, (List<String>) args[0]));
    }
}
