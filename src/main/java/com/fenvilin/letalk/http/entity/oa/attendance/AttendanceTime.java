/*
 * Holds one attendance time slot from JSON (a time, a from/to window as longs, and a type) plus
 * two flags that app code sets afterwards.
 */
package com.fenvilin.letalk.http.entity.oa.attendance;

import com.google.gson.annotations.SerializedName;

public class AttendanceTime {

    @SerializedName("time")
    private long time;
    @SerializedName("timeFrom")
    private long timeFrom;
    @SerializedName("timeTo")
    private long timeTo;
    @SerializedName("type")
    private int type;

    /**
     * enable and belongField carry no annotation; they start false and change only through their
     * setters or a same-named JSON key.
     */
    private boolean enable;
    private boolean belongField;

    public long getTime() {
        return time;
    }

    public long getTimeFrom() {
        return timeFrom;
    }

    public long getTimeTo() {
        return timeTo;
    }

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isBelongField() {
        return belongField;
    }

    public void setBelongField(boolean belongField) {
        this.belongField = belongField;
    }

    /**
     * Prints the two flags under the labels mEnable and mIsBelongField, for logging.
     */
    @Override public String toString() {
        return "AttendanceTime{" +
                "mTime=" + time +
                ", mTimeFrom=" + timeFrom +
                ", mTimeTo=" + timeTo +
                ", mType=" + type +
                ", mEnable=" + enable +
                ", mIsBelongField=" + belongField +
                '}';
    }
}
