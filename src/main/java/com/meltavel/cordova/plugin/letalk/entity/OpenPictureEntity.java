/*
 * Holds a list of path strings and an index, which are read from JSON and passed between
 * components as a Parcelable. The index is written before the path list, and the constructor reads
 * them back in that same order.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpenPictureEntity implements Parcelable {

    @SerializedName(value = "index")
    public int index;

    @SerializedName(value = "path")
    public List<String> path;

    private OpenPictureEntity(Parcel in) {
        index = in.readInt();
        // A path list written as null comes back as null, and an empty list comes back empty.
        path = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeStringList(path);
    }

    public static final Parcelable.Creator<OpenPictureEntity> CREATOR = new Parcelable.Creator<OpenPictureEntity>() {
        @Override
        public OpenPictureEntity createFromParcel(Parcel in) {
            return new OpenPictureEntity(in);
        }

        @Override
        public OpenPictureEntity[] newArray(int size) {
            return new OpenPictureEntity[size];
        }
    };
    
}
