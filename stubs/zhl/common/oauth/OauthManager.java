// Stand-in for the maker's sign-in service (not served): signs in through the API server's "oauth.login" op.
package zhl.common.oauth;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.poc.ApiRequest;

import java.util.HashMap;

import zhl.common.utils.HashUtils;
import zhl.common.utils.PrefUtils;

public class OauthManager {

    public static <T> ApiRequest<T> login(Context context, String username, String password, ApiRequest<T> request,
            boolean saveToken) throws HttpException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", HashUtils.hash(password));
        params.put("op", "oauth.login");
        request.postAccount(context, params);
        Object data = request.getData();
        if (saveToken && request.isSuccess() && data instanceof JsonElement) {
            JsonObject token = ((JsonElement) data).getAsJsonObject();
            PrefUtils.putString(context, "oauth_token", token.get("access_token").getAsString());
        }
        return request;
    }
}
