/*
 * Reports a text-reading lesson of a homework. submitReadLesson posts the homework id, the lesson
 * id and the finish flag (sent under if_finish) with the op name. execute unpacks three Integer
 * arguments in that order before bundling the request.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import zhl.common.datadroid.base.BaseOperation;

public class SubmitReadLessonApi extends BaseOperation {

    public static ApiRequest<Object> submitReadLesson(Context context, int homework_id, int lesson_id, int is_finish)  throws HttpException{
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("homework_id", homework_id);
        map.put("lesson_id", lesson_id);
        map.put("if_finish", is_finish);
        map.put("op", "shomework.submitreadtextresult");

        ApiRequest<Object> request = new ApiRequest<Object>(new SubmitReadLessonRequest());
        request.post(context, map);
        return request;
    }

    @Override
    public Bundle execute(Context context, Serializable... args) throws HttpException {
        // Each argument is unboxed to int, so a null in any slot throws NullPointerException.
        ApiRequest<Object> res = submitReadLesson(context, (Integer) args[0], (Integer) args[1], (Integer) args[2]);
        return toBundle(res);
    }

}
