/*
 * Bundles an announcement type with its range groups and roles so they can be passed between
 * components as a Parcel. There are no Gson annotations. writeToParcel writes the int type and
 * then the two lists, and the Parcel constructor reads them in that order through the RangeGroup
 * and Role creators.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementEntity implements Parcelable {
    public int type;

    /**
     * Both lists start empty for instances made with the no-argument constructor. After
     * unparceling they hold what was written, or null if null was written.
     */
    public List<RangeGroup> rangeGroupList = new ArrayList<>();

    public List<Role> roleList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.rangeGroupList);
        dest.writeTypedList(this.roleList);
    }

    public AnnouncementEntity() {
    }

    protected AnnouncementEntity(Parcel in) {
        this.type = in.readInt();
        this.rangeGroupList = in.createTypedArrayList(RangeGroup.CREATOR);
        this.roleList = in.createTypedArrayList(Role.CREATOR);
    }

    public static final Creator<AnnouncementEntity> CREATOR = new Creator<AnnouncementEntity>() {
        @Override
        public AnnouncementEntity createFromParcel(Parcel source) {
            return new AnnouncementEntity(source);
        }

        @Override
        public AnnouncementEntity[] newArray(int size) {
            return new AnnouncementEntity[size];
        }
    };
}
