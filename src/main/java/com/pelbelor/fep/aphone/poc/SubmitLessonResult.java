/*
 * Submits lesson results for a homework. submitLessonResult sends the homework id, a list of
 * lesson ids, a list of scores and the finish flag under the key if_finish, then posts them.
 * execute unpacks four positional arguments in that order and bundles the request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class SubmitLessonResult extends BaseOperation {

    public static ApiRequest<Object> submitLessonResult(Context context, int homework_id, ArrayList<Integer> lesson_ids, ArrayList<Integer> scores, int is_finish)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("homework_id", homework_id);
        // Both lists go into the map as the same ArrayList objects the caller passed, not copies
        // made here.
        map.put("lesson_ids", lesson_ids);
        map.put("scores", scores);
        map.put("if_finish", is_finish);
        map.put("op", "shomework.submitlessonresult");

        ApiRequest<Object> request = new ApiRequest<Object>(new SubmitLessonResultRequest());
        request.post(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // The casts to ArrayList<Integer> check only for ArrayList at runtime because of generic
        // erasure, so a list holding other element types passes here unnoticed.
        ApiRequest<Object> res = submitLessonResult(context,(Integer) args[0],(ArrayList<Integer>) args[1],(ArrayList<Integer>) args[2],(Integer) args[3]);
        return toBundle(res);
    }

}
