package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Oauth implements Parcelable {

    /**
     * origin : 1
     * nick : hahaha
     */
    @SerializedName("origin")
    public int origin; // 来源
    @SerializedName("nick")
    public String nick;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // origin is written before nick, and the Parcel constructor reads them in this same
        // order. Changing only one side breaks the other.
        dest.writeInt(this.origin);
        dest.writeString(this.nick);
    }

    public Oauth() {
    }

    protected Oauth(Parcel in) {
        this.origin = in.readInt();
        this.nick = in.readString();
    }

    public static final Creator<Oauth> CREATOR = new Creator<Oauth>() {
        @Override
        public Oauth createFromParcel(Parcel source) {
            return new Oauth(source);
        }

        @Override
        public Oauth[] newArray(int size) {
            return new Oauth[size];
        }
    };
}
