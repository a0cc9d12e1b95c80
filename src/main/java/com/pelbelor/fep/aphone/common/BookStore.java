/*
 * Keeps the purview list as JSON in preferences under one key, and answers each feature question
 * by parsing that JSON again.
 */
package com.pelbelor.fep.aphone.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbelor.fep.aphone.OwnApplication;

import java.util.List;

import zhl.common.utils.JsonHp;
import zhl.common.utils.PrefUtils;

/**
 * The purview of the pupil's book as the server gave it (code 61): which features, such as click-to-read
 * ("ZHL_DIANDU_BOOK"), are open.
 */
public class BookStore {

    private static final String KEY_PURVIEW = "book_purview";

    public static void saveBooks(List<?> purviews) {
        // Replaces any list saved earlier.
        PrefUtils.putString(OwnApplication.getContext(), KEY_PURVIEW, JsonHp.getGson().toJson(purviews));
    }

    public static boolean isFeatureOn(String code) {
        // When nothing has been saved, the default "[]" makes every feature read as off.
        String json = PrefUtils.getString(OwnApplication.getContext(), KEY_PURVIEW, "[]");
        JsonArray purviews = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement element : purviews) {
            JsonObject purview = element.getAsJsonObject();
            // A feature is on only when some entry has the same purview_code and if_open equal to
            // 1. Entries that lack either key are skipped.
            if (purview.has("purview_code") && code.equals(purview.get("purview_code").getAsString())
                    && purview.has("if_open") && purview.get("if_open").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }
}
