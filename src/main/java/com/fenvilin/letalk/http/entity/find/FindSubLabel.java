/*
 * Holds one entry under a discover tag: an id, a display name, a link, an icon and a sort value,
 * mapped from JSON by Gson and carried in Parcels. Only the name, link and icon have getters. The
 * id and sort travel with the object but are read only by toString.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindSubLabel implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("baseName")
    private String baseName;
    @SerializedName("url")
    private String url;
    @SerializedName("icon")
    private String icon;
    @SerializedName("sort")
    private int sort;

    /**
     * The parcel order is id, sort, then the three strings, which differs from the declaration
     * order. writeToParcel uses the same order, and both must change together.
     */
    private FindSubLabel(Parcel in) {
        id = in.readInt();
        sort = in.readInt();
        baseName = in.readString();
        url = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sort);
        dest.writeString(baseName);
        dest.writeString(url);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBaseName() {
        return baseName;
    }

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public static final Creator<FindSubLabel> CREATOR = new Creator<FindSubLabel>() {
        @Override
        public FindSubLabel createFromParcel(Parcel in) {
            return new FindSubLabel(in);
        }

        @Override
        public FindSubLabel[] newArray(int size) {
            return new FindSubLabel[size];
                }
    };

    @Override
    public String toString() {
        // These labels differ from the field names: baseName logs as mName, url as mLinkUrl and
        // icon as mImageUrl.
        return "FindSubLabel{" +
                "mId=" + id +
                ", mName='" + baseName + '\'' +
                ", mLinkUrl='" + url + '\'' +
                ", mImageUrl='" + icon + '\'' +
                ", mSort=" + sort +
                '}';
    }
}
