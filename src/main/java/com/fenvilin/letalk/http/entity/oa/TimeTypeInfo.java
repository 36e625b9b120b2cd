/*
 * A read-only pair of a long time and an int type, filled only by Gson from the keys "time" and
 * "type".
 */
package com.fenvilin.letalk.http.entity.oa;

import com.google.gson.annotations.SerializedName;


public class TimeTypeInfo {

    @SerializedName(value = "time")
    private long time;
    @SerializedName(value = "type")
    private int type;

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
