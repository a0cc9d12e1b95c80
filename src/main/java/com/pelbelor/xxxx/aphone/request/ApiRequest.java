/*
 * Builds the app's server requests, typed by a response Class or TypeToken, on top of
 * RequestBuilder. It supplies the fixed app key, secret, client id "fep", business id 1 and the
 * edition id the base builder reads. Each send method picks a host URL, either from ServerUrls or
 * a fixed string, and passes the caller's map to buildRequest. buildRequest turns the "op" or
 * "op_path" entries into the final endpoint URL and then hands it to the base builder.
 * sendViaBuilder instead goes through createOpPathRequest, which returns a PathRequest directly.
 */
package com.pelbelor.xxxx.aphone.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.pelbelor.xxxx.aphone.OwnApplicationLike;

import java.util.HashMap;
import java.util.Map;

import zhl.common.request.BaseRequest;
import zhl.common.request.PathRequest;
import zhl.common.request.PlainRequest;
import zhl.common.request.RequestBuilder;
import zhl.common.utils.ServerUrls;

public class ApiRequest<T> extends RequestBuilder<T> {

    public ApiRequest() {
        super();
    }

    public ApiRequest(Class<T> targetType) {
        super(targetType);
    }

    /**
     * A TypeToken keeps generic response types that a Class cannot express; the request factories
     * in this package use this constructor.
     */
    public ApiRequest(TypeToken<T> typeToken) {
        super(typeToken);
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getClientId() {
        return "fep";
    }

    @Override
    public String getSecretKey() {
        return "YOUR_APP_SECRET";
    }


    @Override
    public int getBusinessId() {
        return 1;
    }

    @Override
    public int getEditionId() {
        // Read from the application on every call, so a changed edition applies to requests built
        // afterwards.
        return OwnApplicationLike.getEditionId();
    }

    /**
     * 开始给服务器发送请求
     *
     * @param params 请求参数
     */
    public Request sendDefault(HashMap<String, Object> params) {
        // The result is returned unsent; callers such as the login factories cast it back to
        // BaseRequest.
        String url = ServerUrls.getDefaultUrl();

        return buildRequest(params, url);
    }

    /**
     * 开始给服务器发送请求，没有op_path时使用另一个地址
     */
    public Request sendWithFallback(HashMap<String, Object> paramsPkg) {
        // containsKey tests only that the key exists, so an "op_path" mapped to null or "" still
        // selects the default URL, and buildRequest then leaves that host URL unchanged.
        if (paramsPkg.containsKey("op_path")) {
            return buildRequest(paramsPkg, ServerUrls.getDefaultUrl());
        } else {
            return buildRequest(paramsPkg, ServerUrls.getFallbackUrl());
        }
    }

    public Request sendMain(HashMap<String, Object> paramsPkg) {
        return buildRequest(paramsPkg, ServerUrls.getDefaultUrl());
    }

    public Request sendAlternate(HashMap<String, Object> paramsPkg) {
        return buildRequest(paramsPkg, ServerUrls.getDefaultUrl());
    }

    /**
     * 给Server E发送请求
     */
    public Request sendToServerE(HashMap<String, Object> params) {
        String url = ServerUrls.getServerEUrl();
        return buildRequest(params, url);
    }
    public Request sendToServerF(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getDefaultUrl());
    }
    public Request sendToServerG(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getDefaultUrl());
    }

    public Request sendToEnglishServer(HashMap<String, Object> params) {
        return buildRequest(params, "http://203.0.113.2:8099/english/api");
    }

    public Request sendToChineseServer(HashMap<String, Object> params) {
        return buildRequest(params, "http://203.0.113.14:8010/chinese/api");
    }

    public Request sendToServerJ(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getServerJUrl());
    }

    public Request sendToServerK(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getServerKUrl());
    }

    public Request sendViaBuilder(HashMap<String, Object> params) {
        String url = ServerUrls.getBuilderUrl();

        // Skips buildRequest, so any "op" entry is ignored and the base builder is not involved.
        return createOpPathRequest(params, url);
    }

    public Request sendToServerM(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getDefaultUrl());
    }

    public Request sendMath(HashMap<String, Object> params) {
        if (params != null) {
            String opPath = (String) params.get("op_path");
            // isEmpty also covers a missing key. The prefix check keeps a second call on the same
            // map from producing "math.math."; for example "grade.list" becomes "math.grade.list".
            if (!TextUtils.isEmpty(opPath) && !opPath.startsWith("math.")) {
                // This writes into the caller's map, so the caller sees the rewritten op_path
                // after the call.
                params.put("op_path", "math." + opPath);
            }
        }
        return buildRequest(params, ServerUrls.getMathUrl());
    }

    public Request sendToMathServer(HashMap<String, Object> params) {
        if (params != null) {
            String opPath = (String) params.get("op_path");
            if (!TextUtils.isEmpty(opPath) && !opPath.startsWith("math.")) {
                params.put("op_path", "math." + opPath);
            }
        }
        return buildRequest(params, "http://203.0.113.14:8088/math/api");
    }
    public Request sendToServerP(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getServerPUrl());
    }
    public Request sendToServerQ(HashMap<String, Object> params) {
        return buildRequest(params, ServerUrls.getDefaultUrl());
    }

    public Request sendToEnglishServerAlt(HashMap<String, Object> params) {
        return buildRequest(params, "http://203.0.113.2:8099/english/api");
    }


    @Override
    public BaseRequest buildRequest(Map<String, Object> params, String hostUrl) {
        String apiUrl;
        // params must be non-null here, because get is called on it directly.
        if (params.get("op") != null) {
            String op = params.get("op").toString();
            String intranetApiUrl = OpPathResolver.resolveUrl(hostUrl, op);
            // When the resolver returns null for this host and op, the plain host URL is used.
            apiUrl = intranetApiUrl == null ? hostUrl : intranetApiUrl;
        } else {
            apiUrl = hostUrl;
        }

        // op_path的点号转换为路径，拼接在主机地址后面
        if (params.get("op_path") != null) {
            String op_path = params.get("op_path").toString();
            if (!TextUtils.isEmpty(op_path)) {
                // This is built on hostUrl, not on the resolved op URL, so op_path takes
                // precedence whenever both are set. For example, host H with
                // "information.userinfo.submitbindinginfo" gives
                // H/information/userinfo/submitbindinginfo.
                apiUrl = hostUrl + "/" + op_path.replace(".", "/");
            }
        }

        return super.buildRequest(params, apiUrl);
    }

    /**
     * Uses the same op_path-to-path rule as buildRequest but does not consult "op", and wraps the
     * URL in a PathRequest that uses this builder.
     */
    public BaseRequest createOpPathRequest(Map<String, Object> params, String hostUrl) {
        String apiUrl = hostUrl;
        if (params.get("op_path") != null) {
            String op_path = params.get("op_path").toString();

            if (!TextUtils.isEmpty(op_path)) {
                apiUrl = hostUrl + "/" + op_path.replace(".", "/");
            }
        }

        return new PathRequest(apiUrl, params, this);
    }

    /**
     * Uses apiUrl exactly as given, with no op or op_path rewriting.
     */
    public BaseRequest createRequest(Map<String, Object> params, String apiUrl) {
        return new PlainRequest(apiUrl, params, this);
    }
}
