/*
 * Groups three sections of the discover widget config: homework, flower and education dynamic.
 * Each section is its own Parcelable object, mapped from a nested JSON object by Gson. Parceling
 * writes each section with writeParcelable and reads it back with readParcelable in the same
 * order.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindWidgetConfig implements Parcelable {

    @SerializedName("discoverHomeworkDTO")
    private FindHomework homework;
    @SerializedName("discoverFlowerDTO")
    private FindFlower flower;
    @SerializedName("discoverEduDynamicDTO")
    private FindEduDynamic eduDynamic;

    private FindWidgetConfig(Parcel in) {
        // Each read passes that section class's own class loader, so Parcel can resolve the class
        // name stored by writeParcelable. A section written as null comes back as null.
        homework = in.readParcelable(FindHomework.class.getClassLoader());
        flower   = in.readParcelable(FindFlower.class.getClassLoader());
        eduDynamic = in.readParcelable(FindEduDynamic.class.getClassLoader());
    }

    public FindHomework getHomework() {
        return homework;
    }

    public FindFlower getFlower() {
        return flower;
    }

    public FindEduDynamic getEduDynamic() {
        return eduDynamic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order here must match the constructor: homework, then flower, then education
        // dynamic.
        dest.writeParcelable(homework, 0);
        dest.writeParcelable(flower, 0);
        dest.writeParcelable(eduDynamic, 0);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindWidgetConfig> CREATOR = new Creator<FindWidgetConfig>() {
        @Override
        public FindWidgetConfig createFromParcel(Parcel in) {
            return new FindWidgetConfig(in);
        }

        @Override
        public FindWidgetConfig[] newArray(int size) {
            return new FindWidgetConfig[size];
        }
    };

    @Override
    public String toString() {
        return "FindWidgetConfig{" +
                "mFindHomework=" + homework +
                ", mFindFlower=" + flower +
                ", mFindEduDynamic=" + eduDynamic +
                '}';
    }
}
