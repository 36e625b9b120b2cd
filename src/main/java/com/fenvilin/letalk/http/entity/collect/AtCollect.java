/*
 * A favorite item that wraps one @-mention message content. BaseCollect.create builds it for its
 * mention type, and it is sent across components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.message.AtMessageContent;

public class AtCollect extends BaseCollect implements Parcelable {
    public AtMessageContent atContent;

    protected AtCollect(Parcel in) {
        // Reads back the one nested Parcelable that writeToParcel writes, using the mention
        // class's loader so that its creator can be found.
        atContent = in.readParcelable(AtMessageContent.class.getClassLoader());
    }

    public AtCollect() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(atContent, i);
    }

    public static final Parcelable.Creator<AtCollect> CREATOR
            = new Parcelable.Creator<AtCollect>() {
        @Override
        public AtCollect createFromParcel(Parcel in) {
            return new AtCollect(in);
        }

        @Override
        public AtCollect[] newArray(int size) {
            return new AtCollect[size];
        }
    };

}
