/*
 * Holds an emergency notice's id and start time, which Gson reads from the keys id and start. The
 * object is passed between components as a Parcel and sorted by start time. Equality ignores case
 * in ids, and hashCode folds case the same way so that equal objects hash alike.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Emergency affiche
 *
 */
public class EmergencyAffiche implements Parcelable, Comparable {

    /**
     * id
     */
    @SerializedName("id")
    public String affincheId;
    /**
     * start time
     */
    @SerializedName("start")
    public long startTime;

    public EmergencyAffiche() {
    }

    protected EmergencyAffiche(Parcel in) {
        affincheId = in.readString();
        startTime = in.readLong();
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // The raw Comparable argument is cast, so comparing with any other type throws
        // ClassCastException. Ordering looks only at startTime.
        return compareStart((EmergencyAffiche) another);
    }

    public static final Creator<EmergencyAffiche> CREATOR = new Creator<EmergencyAffiche>() {
        @Override
        public EmergencyAffiche createFromParcel(Parcel in) {
            return new EmergencyAffiche(in);
        }

        @Override
        public EmergencyAffiche[] newArray(int size) {
            return new EmergencyAffiche[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(affincheId);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Comparator
     *
     * @param other the other one
     * @return a positive value if this one starts later, a negative one if it starts earlier
     */
    public int compareStart(@NonNull EmergencyAffiche other) {
        // Long.compare does not overflow the way subtraction can: a start of 100 against 250 gives
        // a negative value.
        return Long.compare(startTime, other.startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmergencyAffiche entity = (EmergencyAffiche) o;

        // affincheId must be non-null on this object, because equalsIgnoreCase is called on it.
        return startTime == entity.startTime && affincheId.equalsIgnoreCase(entity.affincheId);
    }

    @Override
    public int hashCode() {
        int result = caseInsensitiveHash(affincheId);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        return result;
    }

    private static int caseInsensitiveHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Folding each char up and then down matches how equalsIgnoreCase compares, so "Ab"
            // and "aB" both hash to 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
