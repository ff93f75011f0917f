package com.elbelor.sdk.util;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public final class SdkUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True when the text is a JSON object. */
    public static boolean isSerializedData(String data) {
        try {
            return data != null && new JSONObject(data) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The members of a JSON object text as strings; an empty map for anything else. */
    public static HashMap<String, String> parseSerializedData(String data) {
        HashMap<String, String> map = new HashMap<>();
        if (isSerializedData(data)) {
            try {
                JSONObject json = new JSONObject(data);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, json.getString(key));
                }
            } catch (JSONException ignored) {
            }
        }
        return map;
    }
}
