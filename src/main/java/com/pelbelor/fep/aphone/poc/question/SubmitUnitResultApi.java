/*
 * Submits a unit's word-practice answers and total score. The loop turns each question's user
 * answer into a GUID, an if_right value and a JSON remark, appended to three parallel lists. These
 * go with the unit id taken from the paper entity and its score into a request run by
 * SubmitUnitTask. execute is the BaseApi form of the same call.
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

public class SubmitUnitResultApi  extends BaseApi {
    public static ApiRequest<Object> submitUnitResult(Context ctx, List<QInfoEntity> qInfoList, PaperEntity paper)throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        List<String> question_guids = new ArrayList<>();
        List<Integer> if_rights = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        // The lists follow qInfoList order. For example, answers with GUIDs "x", "y" and "z"
        // produce question_guids [x, y, z] and three if_right values in that order.
        // getUserAnswer() is called three times per question, and a null result throws
        // NullPointerException.
        for(QInfoEntity qInfo: qInfoList) {
            question_guids.add(qInfo.getUserAnswer().question_guid);
            if_rights.add(qInfo.getUserAnswer().if_right);
            try {
                // A JSONException skips only this question's remark. The GUID and if_right entries
                // were already added, so remark can end up shorter than the other lists.
                remarks.add(JsonHp.toJson(qInfo.getUserAnswer()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        params.put("question_guids", question_guids);
        params.put("if_right", if_rights);
        params.put("remark", remarks);
        // The paper entity's business_id is sent as unit_id here, so the caller must fill it with
        // the unit id.
        params.put("unit_id", paper.business_id);
        params.put("total_score", paper.score);
        params.put("op", "shomework.submitunitwordresult");

        SubmitUnitTask task = new SubmitUnitTask();
        ApiRequest<Object> req = new ApiRequest<Object>(task);
        req.request(ctx, params);
        return req;
    }
    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // The list cast checks only that args[0] is a List, not its elements. args[1] must be a
        // PaperEntity.
        return toBundle(submitUnitResult(context, (List<QInfoEntity>) args[0], (PaperEntity) args[1]));
    }
}
