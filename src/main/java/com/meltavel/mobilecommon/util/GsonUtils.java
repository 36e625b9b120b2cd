/*
 * Converts between JSON and objects through one shared Gson instance. The parsing methods catch
 * any exception and return null, so callers must check for null, while the writing methods let
 * exceptions pass.
 */
package com.meltavel.mobilecommon.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class GsonUtils {
    private static Gson mGson = new Gson();

    public static <T> T jsonToObject(String data, Class<T> classOfT) {
        T t = null;
        try {
            t = mGson.fromJson(data, classOfT);
        } catch (Exception e) {
            // Logs the raw input that failed to parse so the bad payload shows in logcat.
            Log.i("GsonUtils----error",data);
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T jsonToObject(JsonElement jsonElement, Class<T> classOfT) {
        T t = null;
        try {
            t = mGson.fromJson(jsonElement, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static JsonElement objectToJsonElement(Object obj) {
        return mGson.toJsonTree(obj);
    }

    public static String objectToJson(Object obj) {
        return mGson.toJson(obj);
    }
}
