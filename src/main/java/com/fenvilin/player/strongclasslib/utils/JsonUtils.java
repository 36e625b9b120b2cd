/*
 * Serializes and parses JSON with one shared Gson instance created in the static initializer.
 * Parse failures are logged through LogUtils.logException instead of being thrown. Each parse
 * method returns a fallback on failure: an empty JsonObject, or null for beans and lists.
 */
package com.fenvilin.player.strongclasslib.utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils {
    private static com.google.gson.Gson gson = null;

    static {
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
    }

    public static String toJson(Object obj) {
        if (gson != null) {
            return gson.toJson(obj);
        }
        return null;
    }

    /**
     * Never returns null: malformed input or a non-object root such as "[1,2]" yields an empty
     * JsonObject.
     */
    public static com.google.gson.JsonObject parseJsonObject(String json) {
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        try {
            com.google.gson.JsonElement jsonElement = new com.google.gson.JsonParser().parse(json);
            if (jsonElement.isJsonObject()) {
                jsonObject = jsonElement.getAsJsonObject();
            }
        } catch (Exception e) {
            LogUtils.logException("jsonToJsonObject ", e);
        }
        return jsonObject;
    }

    /**
     * Returns null when the json fails to parse or bind to classOfT, and Gson also returns null
     * for a null json string.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T object = null;
        if (gson != null) {
            try {
                object = gson.fromJson(json, classOfT);
            } catch (Exception e) {
                LogUtils.logException("jsonToBean ", e);
            }
        }
        return object;
    }

    /**
     * Returns null on failure, which is logged. A result that is not an ArrayList fails the
     * cast, which is caught.
     */
    public static <T> ArrayList<T> fromJsonList(String json, Type type) {
        ArrayList<T> arrayList = null;
        if (gson != null) {
            try {
                arrayList = (ArrayList<T>) gson.fromJson(json, type);
            } catch (Exception e) {
                LogUtils.logException("jsonToList ", e);
            }
        }
        return arrayList;
    }
}
