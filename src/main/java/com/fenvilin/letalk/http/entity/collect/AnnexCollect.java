/*
 * A favorite item that wraps one attachment entity. BaseCollect.create builds it for its
 * attachment types, and it is carried between components as a Parcelable.
 */
package com.fenvilin.letalk.http.entity.collect;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.setting.AnnexEntity;

public class AnnexCollect extends BaseCollect implements Parcelable {
    public AnnexEntity annex;

    protected AnnexCollect(Parcel in) {
        // Uses the attachment class's own loader so the nested Parcelable's class can be resolved.
        // This read must mirror the single writeParcelable call below.
        annex = in.readParcelable(AnnexEntity.class.getClassLoader());
    }

    public AnnexCollect() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(annex, i);
    }

    public static final Parcelable.Creator<AnnexCollect> CREATOR
            = new Parcelable.Creator<AnnexCollect>() {
        @Override
        public AnnexCollect createFromParcel(Parcel in) {
            return new AnnexCollect(in);
        }

        @Override
        public AnnexCollect[] newArray(int size) {
            return new AnnexCollect[size];
        }
    };

}
