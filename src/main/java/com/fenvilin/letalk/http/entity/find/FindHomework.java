/*
 * Holds the homework summary shown on the discovery page: an id, info text, a mark string, a
 * detail link and four counters. Fields are private with getters only, and are set either by Gson
 * through the SerializedName keys or by the Parcel constructor through CREATOR.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The homework widget of the discovery page: counts to do and done today, and the detail link.
 */
public class FindHomework implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("info")
    private String info;
    @SerializedName("sysMark")
    private String sysMark;
    @SerializedName("detailHref")
    private String detailHref;
    /**
     * The counters are ints and stay 0 when their JSON key is missing.
     */
    @SerializedName("todoFinishCount")
    private int todoFinishCount;
    @SerializedName("todayFinishCount")
    private int todayFinishCount;
    @SerializedName("todoCorrectCount")
    private int todoCorrectCount;
    @SerializedName("todayCorrectCount")
    private int todayCorrectCount;

    /**
     * Reads one long, three strings, then four ints, matching writeToParcel; swapping the order of
     * the int reads would silently exchange counters, since all four share a type.
     */
    protected FindHomework(Parcel in) {
        id = in.readLong();
        info = in.readString();
        sysMark = in.readString();
        detailHref = in.readString();
        todoFinishCount = in.readInt();
        todayFinishCount = in.readInt();
        todoCorrectCount = in.readInt();
        todayCorrectCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(info);
        dest.writeString(sysMark);
        dest.writeString(detailHref);
        dest.writeInt(todoFinishCount);
        dest.writeInt(todayFinishCount);
        dest.writeInt(todoCorrectCount);
        dest.writeInt(todayCorrectCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds CREATOR by name; createFromParcel delegates to the protected constructor.
     */
    public static final Creator<FindHomework> CREATOR = new Creator<FindHomework>() {
        @Override
        public FindHomework createFromParcel(Parcel in) {
            return new FindHomework(in);
        }

        @Override
        public FindHomework[] newArray(int size) {
            return new FindHomework[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getSysMark() {
        return sysMark;
    }

    /**
     * The link as received; nothing here checks or resolves it.
     */
    public String getDetailHref() {
        return detailHref;
    }

    public int getTodoFinishCount() {
        return todoFinishCount;
    }

    public int getTodayFinishCount() {
        return todayFinishCount;
    }

    public int getTodoCorrectCount() {
        return todoCorrectCount;
    }

    public int getTodayCorrectCount() {
        return todayCorrectCount;
    }
}
