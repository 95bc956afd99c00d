/*
 * Wraps one shared Gson instance that turns objects into JSON and reply text back into typed
 * objects. fromJson returns null for empty or unreadable input instead of throwing, so callers
 * must check for null.
 */
package com.ixbezo.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonParser2 {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for null, empty or malformed text.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.warn("unreadable reply: " + e.getMessage());
            return null;
        }
    }
}
