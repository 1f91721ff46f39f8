package com.evlara.android;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the evlara ad SDK's JSON helpers.
 */
public class JsonUtils {

    /** The string under key, or fallback when json is null or has no such key. */
    public static String getString(JSONObject json, String key, String fallback) {
        if (json == null || !json.has(key))
            return fallback;
        return json.optString(key, fallback);
    }

    /** The parsed object, or null when text is empty or not a JSON object. */
    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text))
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
