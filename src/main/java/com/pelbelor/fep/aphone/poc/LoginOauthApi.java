/*
 * Logs in by handing the first two String arguments, a new raw ApiRequest and the flag true to
 * OauthManager.login, then wrapping its result with toBundle.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;

import zhl.common.datadroid.base.BaseApi;
import zhl.common.oauth.OauthManager;

public class LoginOauthApi extends BaseApi {

    @Override
    public Bundle execute(Context context, Serializable... values) throws HttpException {
        return toBundle(OauthManager.login(context,(String)values[0],(String)values[1],new ApiRequest(), true));
    }
}
