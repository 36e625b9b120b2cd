/*
 * A favorite item that wraps one notice entity decoded from JSON by BaseCollect.create, and it is
 * carried between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.message.NoticeEntity;

public class NoticeCollect extends BaseCollect implements Parcelable {
    public NoticeEntity notice;

    protected NoticeCollect(Parcel in) {
        // Mirrors the single writeParcelable call below; the notice class's loader lets the parcel
        // find that class's creator when reading.
        notice = in.readParcelable(NoticeEntity.class.getClassLoader());
    }

    public NoticeCollect() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(notice, i);
    }

    public static final Parcelable.Creator<NoticeCollect> CREATOR
            = new Parcelable.Creator<NoticeCollect>() {
        @Override
        public NoticeCollect createFromParcel(Parcel in) {
            return new NoticeCollect(in);
        }

        @Override
        public NoticeCollect[] newArray(int size) {
            return new NoticeCollect[size];
        }
    };
}
