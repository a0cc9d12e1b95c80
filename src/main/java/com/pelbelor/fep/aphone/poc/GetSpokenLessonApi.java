/*
 * Loads the spoken lessons for a grade and volume: execute takes two Integer arguments, grade id
 * then volume, and getSpokenLesson posts them with the op spoken.getlessondata through an
 * ApiRequest on a SpokenLessonParser, returning a request typed to a list of SpokenLessonEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class GetSpokenLessonApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // Order matters: values[0] is the grade id and values[1] the volume.
        return toBundle(getSpokenLesson(context,(Integer)values[0],(Integer)values[1]));
    }

    public static ApiRequest<List<SpokenLessonEntity>> getSpokenLesson(Context context,int grade_id,int volume)throws HttpException{
        HashMap<String, Object> params = new HashMap<>();
        params.put("grade_id",grade_id);
        params.put("volume", volume);
        params.put("op", "spoken.getlessondata");
        SpokenLessonParser resultPaser = new SpokenLessonParser();
        ApiRequest<List<SpokenLessonEntity>> result = new ApiRequest<>(resultPaser);
        result.post(context,params);
        return result;
    }
}
