/*
 * Bundles a status code with lists of RangeGroup and Role objects and moves them through an
 * Android Parcel; the private parcel constructor, reached through CREATOR, reads back the same
 * three values that writeToParcel writes.
 */
package com.fenvilin.letalk.ui.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvilin.letalk.http.entity.affiche.RangeGroup;
import com.fenvilin.letalk.http.entity.contact.Role;

import java.util.ArrayList;
import java.util.List;

public class AfficheEntity implements Parcelable{
    public int               status;
    /**
     * Both lists start empty for the public constructor, but the parcel constructor replaces them
     * with whatever was read.
     */
    public List<RangeGroup>  rangeGroups = new ArrayList<>();
    public List<Role>        roles = new ArrayList<>();

    public AfficheEntity() {
    }

    private AfficheEntity(Parcel in) {
        // Read order must match writeToParcel: status, then range groups, then roles.
        status = in.readInt();
        rangeGroups = in.createTypedArrayList(RangeGroup.CREATOR);
        roles = in.createTypedArrayList(Role.CREATOR);
    }

    public static final Creator<AfficheEntity> CREATOR = new Creator<AfficheEntity>() {
        @Override
        public AfficheEntity createFromParcel(Parcel in) {
            return new AfficheEntity(in);
        }

        @Override
        public AfficheEntity[] newArray(int size) {
            return new AfficheEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(status);
        parcel.writeTypedList(rangeGroups);
        parcel.writeTypedList(roles);
    }
}
