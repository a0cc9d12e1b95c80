/*
 * Submits the answers of an exercise together with its total score. Each question's user answer is
 * flattened into three parallel lists: GUIDs, if_right values and a JSON copy of the whole answer.
 * The lists go with the paper's business id and score into one request run by SubmitExerciseTask.
 * execute is the BaseApi adapter taking the question list and paper from its arguments.
 */
package com.pelbelor.fep.aphone.poc.question;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import zhl.common.datadroid.base.BaseApi;
import zhl.common.utils.JsonHp;

/**
 * 提交练习结果
 */
public class SubmitExerciseResultApi extends BaseApi {
    public static ApiRequest<Object> submitExerciseResult(Context ctx, List<QInfoEntity> qInfoList, PaperEntity paper)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        List<String> question_guids = new ArrayList<>();
        List<Integer> if_rights = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        // The three lists are filled in question order. For example, answers with GUIDs "a" and
        // "b" and if_right 1 and 0 give question_guids [a, b] and if_right [1, 0]. An empty
        // qInfoList still sends the request, with empty lists. A null getUserAnswer() throws
        // NullPointerException.
        for(QInfoEntity qInfo: qInfoList) {
            question_guids.add(qInfo.getUserAnswer().question_guid);
            if_rights.add(qInfo.getUserAnswer().if_right);
            try {
                // If serialization throws JSONException, the trace is printed and no remark is
                // added for that question. remark can then be shorter than the other two lists,
                // and later remarks sit at lower positions than their GUIDs.
                remarks.add(JsonHp.toJson(qInfo.getUserAnswer()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.put("question_guids", question_guids);
        params.put("if_right", if_rights);
        params.put("remark", remarks);
        // paper.business_id is sent as homework_id in this call. The other submit calls send the
        // same field under other keys.
        params.put("homework_id", paper.business_id);
        params.put("total_score", paper.score);
        params.put("op", "shomework.submitexerciseresult");

        SubmitExerciseTask task = new SubmitExerciseTask();
        ApiRequest<Object> req = new ApiRequest<Object>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // args[0] must be a List of QInfoEntity and args[1] a PaperEntity. The generic cast does
        // not check the element type.
        return toBundle(submitExerciseResult(context, (List<QInfoEntity>) args[0], (PaperEntity) args[1]));
    }
}
