/*
 * A favorite video item that wraps one video message entity decoded from JSON by
 * BaseCollect.create, and it is carried between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.message.VideoMessageEntity;

public class VideoCollect extends BaseCollect implements Parcelable {
    public VideoMessageEntity video;

    protected VideoCollect(Parcel in) {
        // Reads back the one nested Parcelable that writeToParcel writes, using the video entity's
        // class loader so that its class resolves. Both sides must change together.
        video = in.readParcelable(VideoMessageEntity.class.getClassLoader());
    }

    public VideoCollect() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(video, i);
    }

    public static final Parcelable.Creator<VideoCollect> CREATOR
            = new Parcelable.Creator<VideoCollect>() {
        @Override
        public VideoCollect createFromParcel(Parcel in) {
            return new VideoCollect(in);
        }

        @Override
        public VideoCollect[] newArray(int size) {
            return new VideoCollect[size];
        }
    };

}
