/*
 * Looks up schools by region: execute unpacks a city code string, an area code string and an
 * Integer branch type in that order, and getSchoolInfo posts them with the op school.getschoolinfo
 * via postSchool through an ApiRequest on a SchoolInfoParser, typed to a list of SchoolInfoEntity.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.util.select.SchoolInfoEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import zhl.common.datadroid.base.BaseApi;

public class PublicApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        // The two String casts accept null, but a null branch type throws NullPointerException on
        // unboxing.
        return toBundle(getSchoolInfo(context,(String)values[0],(String)values[1],(Integer)values[2]));
    }

    public static ApiRequest<List<SchoolInfoEntity>> getSchoolInfo(Context context,String city_code,String area_code,int branch_type)throws HttpException{
        HashMap<String,Object> params = new HashMap<>();
        params.put("city_code", city_code);
        params.put("area_code", area_code);
        params.put("branch_type", branch_type);
        params.put("op", "school.getschoolinfo");
        SchoolInfoParser schoolInfoParser = new SchoolInfoParser();
        ApiRequest<List<SchoolInfoEntity>> apiRequest = new ApiRequest<>(schoolInfoParser);
        apiRequest.postSchool(context,params);
        return apiRequest;
    }

}
