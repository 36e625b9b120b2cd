/*
 * Carries an announcement id and its start value, sorts ascending by start through Comparable, and
 * passes between components as a Parcelable. Equality needs both the same start and ids that are
 * equal ignoring case, while ordering looks at start alone.
 */
package com.fenvilin.letalk.http.entity.affiche;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class EmergencyAffiche implements Parcelable, Comparable {

    @SerializedName("id")
    public String id;
    @SerializedName("start")
    public long start;

    public EmergencyAffiche() {
    }

    protected EmergencyAffiche(Parcel in) {
        id = in.readString();
        start = in.readLong();
    }

    /**
     * Comparable is raw here, so the argument is cast, and any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return compareByStart((EmergencyAffiche) o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(start);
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

    public int compareByStart(@NonNull EmergencyAffiche obj) {
        // Compares instead of subtracting, so far-apart long values cannot overflow an int result.
        // Two items with the same start return 0 whatever their ids.
        return this.start < obj.start ? -1 : (this.start == obj.start ? 0 : 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        EmergencyAffiche that = (EmergencyAffiche) obj;

        return start == that.start && id.equalsIgnoreCase(that.id);
    }

    @Override
    public int hashCode() {
        int result = ignoreCaseHash(id);
        // Folds the 64-bit start into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (start ^ (start >>> 32));
        return result;
    }

    private static int ignoreCaseHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Upper- then lower-casing each char matches how equalsIgnoreCase compares chars, so
            // ids that are equal ignoring case hash alike; for example, "Ab" and "aB" both give 31
            // * 97 + 98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }
}
