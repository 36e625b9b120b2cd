/*
 * Holds a url and a title that Gson fills from the JSON keys of the same names, and that Android
 * can pass between components as a Parcelable. The parcel constructor reads both strings in the
 * order writeToParcel writes them, url first and then title, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.fenvilin.player.strongclasslib.cordova.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TitleInfo implements Parcelable
{
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;

    public TitleInfo() {
    }

    public TitleInfo(Parcel parcel) {
        url = parcel.readString();
        title = parcel.readString();
    }

    public static final Creator<TitleInfo> CREATOR = new Creator<TitleInfo>() {
        @Override
        public TitleInfo createFromParcel(Parcel in) {
            return new TitleInfo(in);
        }

        @Override
        public TitleInfo[] newArray(int size) {
            return new TitleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
    }
}
