/*
 * Each public sending method names a service path and calls send. send posts the params
 * form-encoded to the configured base address plus that path, requires HTTP 200, and reads the
 * reply as a JSON object of code, msg and data. The object is its own result: send stores success,
 * message and parsed data on this ResponseResult and returns it. send blocks the calling thread,
 * which Android does not allow on the main thread.
 */
package com.pelbelor.fep.aphone.poc;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.pelbelor.fep.aphone.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import zhl.common.utils.JsonHp;
import zhl.common.utils.PrefUtils;
import zhl.common.utils.ResponseResult;

/**
 * The app's client of the API server: posts the params (with their "op") to the server address from the app's
 * settings and parses the answer's data with the parser or class it was built with.
 */
public class ApiRequest<T> extends ResponseResult<T> {

    /**
     * No constructor sets both parser and type; parse tries parser first, then type, then falls
     * back to the raw element.
     */
    private final ResponseParser<? extends T> parser;
    private final Class<T> type;

    /**
     * With neither set, data comes back as the raw JsonElement under an unchecked cast to T.
     */
    public ApiRequest() {
        this.parser = null;
        this.type = null;
    }

    public ApiRequest(Class<T> type) {
        this.parser = null;
        this.type = type;
    }

    public ApiRequest(ResponseParser<? extends T> parser) {
        this.parser = parser;
        this.type = null;
    }

    public T getResult() {
        return getData();
    }

    public void setResult(T result) {
        setData(result);
    }

    /**
     * Each of these methods posts to the base address plus "/" plus its own name; only the path
     * differs.
     */
    public ApiRequest<T> request(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "request", params);
    }

    public ApiRequest<T> post(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "post", params);
    }

    public ApiRequest<T> postAccount(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "postAccount", params);
    }

    public ApiRequest<T> requestPayService(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "requestPayService", params);
    }

    public ApiRequest<T> postMember(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "postMember", params);
    }

    public ApiRequest<T> postScene(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "postScene", params);
    }

    public ApiRequest<T> requestClassService(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "requestClassService", params);
    }

    public ApiRequest<T> requestAppService(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "requestAppService", params);
    }

    public ApiRequest<T> postNotify(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "postNotify", params);
    }

    public ApiRequest<T> requestNotifyService(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "requestNotifyService", params);
    }

    public ApiRequest<T> postSchool(Context context, Map<String, Object> params) throws HttpException {
        return send(context, "postSchool", params);
    }

    private ApiRequest<T> send(Context context, String service, Map<String, Object> params) throws HttpException {
        // A server_url saved in preferences overrides the server_url string resource.
        String base = PrefUtils.getString(context, "server_url", context.getString(R.string.server_url));
        String answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + service).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting waits up to 10 seconds and each read up to 30.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(encode(params).getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 throws before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpException("HTTP " + connection.getResponseCode());
            }
            answer = read(connection.getInputStream());
            connection.disconnect();
        } catch (IOException e) {
            // Other I/O failures, timeouts included, become an HttpException with a network
            // failure message.
            throw new HttpException("网络连接失败", e);
        }
        try {
            // For example, a reply with code 0, msg ok and data [1] gives success true, message ok
            // and data parsed from [1]; any code other than 0 gives success false.
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            setSuccess(json.get("code").getAsInt() == 0);
            setMessage(json.has("msg") ? json.get("msg").getAsString() : null);
            JsonElement data = json.get("data");
            // With data missing or JSON null, any data set earlier on this object is left as it
            // was.
            if (data != null && !data.isJsonNull()) {
                setData(parse(data));
            }
        } catch (RuntimeException e) {
            // A body that is not a JSON object, a missing or non-numeric code, or a parse error in
            // data all end here as an HttpException with a parse failure message.
            throw new HttpException("数据解析失败", e);
        }
        // Returns this, so the caller reads the result from the same object.
        return this;
    }

    @SuppressWarnings("unchecked")
    private T parse(JsonElement data) {
        if (parser != null) {
            return parser.parse(data.toString());
        }
        if (type != null) {
            // A String target with a primitive returns its plain text: the JSON string "abc" gives
            // abc and the number 5 gives 5. Anything else goes through Gson.
            if (type == String.class && data.isJsonPrimitive()) {
                return (T) data.getAsString();
            }
            return JsonHp.getGson().fromJson(data, type);
        }
        return (T) data;
    }

    /**
     * Builds key=value pairs in the map's iteration order. Null values are skipped; strings,
     * numbers and booleans are sent as text and other values as Gson JSON, all URL-encoded as
     * UTF-8. For example, op x with ids [1,2] gives op=x&ids=%5B1%2C2%5D.
     */
    private static String encode(Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String text;
            if (value == null) {
                continue;
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                text = String.valueOf(value);
            } else {
                text = JsonHp.getGson().toJson(value);
            }
            // The separator goes only before a later pair, so skipped nulls leave no stray '&'.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
        }
        return body.toString();
    }

    /**
     * Reads the stream to its end in 8 KB chunks, closes it and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
