// Stand-in for the maker's common library (not served): JSON helpers over Gson.
package zhl.common.utils;

import com.google.gson.Gson;

import org.json.JSONException;

public class JsonHp {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) throws JSONException {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException e) {
            throw new JSONException(e.toString());
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
