/*
 * A banner row of a find list, with type code 1. It carries a list of BannerEntity objects that is
 * written to and read back from a Parcel as a whole.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FindBannerEntity extends FindItemEntity implements Parcelable {
    /**
     * Starts as an empty list, so both a freshly built entity and the Parcel constructor have a
     * list to fill.
     */
    public List<BannerEntity> banners = new ArrayList<>();

    public FindBannerEntity() {

    }

    public FindBannerEntity(List<BannerEntity> banners) {
        this.banners = banners;
    }

    @Override
    public int getType() {
        return 1;
    }

    protected FindBannerEntity(Parcel in) {
        // Field initializers run before this body, so banners is already the empty list here.
        // readList appends the parcelled items to it, loading them with BannerEntity's class
        // loader.
        in.readList(banners, BannerEntity.class.getClassLoader());
    }

    public static final Creator<FindBannerEntity> CREATOR = new Creator<FindBannerEntity>() {
        @Override
        public FindBannerEntity createFromParcel(Parcel in) {
            return parseEntity(in);
        }

        @Override
        public FindBannerEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        public FindBannerEntity parseEntity(Parcel in) {
            return new FindBannerEntity(in);
        }

        public FindBannerEntity[] newEntityArray(int size) {
            return new FindBannerEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(banners);
    }
}
