/*
 * A favorite image item that holds only the image URL BaseCollect.create cuts out from between the
 * image markers, and it is parcelled as that one string.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCollect extends BaseCollect implements Parcelable {
    public String imageUrl;

    protected ImageCollect(Parcel in) {
        // Must read the single string that writeToParcel writes; a null URL is written and read
        // back as null.
        imageUrl = in.readString();
    }

    public ImageCollect() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageUrl);
    }

    public static final Parcelable.Creator<ImageCollect> CREATOR
            = new Parcelable.Creator<ImageCollect>() {
        @Override
        public ImageCollect createFromParcel(Parcel in) {
            return new ImageCollect(in);
        }

        @Override
        public ImageCollect[] newArray(int size) {
            return new ImageCollect[size];
        }
    };
}
