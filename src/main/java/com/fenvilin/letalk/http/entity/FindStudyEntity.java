/*
 * A study item of a find list. Gson fills it from the keys sort, name, type, title, link, img and
 * head, and it is passed through a Parcel. It reports its sort value and item type 4 through the
 * FindItemEntity overrides.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindStudyEntity extends FindItemEntity implements Parcelable {
    @SerializedName("sort")
    public int sort;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("link")
    public String link;
    @SerializedName("img")
    public String image;
    @SerializedName("head")
    public int head;

    public FindStudyEntity() {

    }

    public FindStudyEntity(int sort, String name, String type, String title, String link, String image, int head) {
        this.sort = sort;
        this.name = name;
        this.type = type;
        this.title = title;
        this.link = link;
        this.image = image;
        this.head = head;
    }

    /**
     * The read order here is sort, name, type, title, link, image, head, which mirrors
     * writeToParcel. The int slots come first and last, so moving either one breaks every read
     * that follows it.
     */
    protected FindStudyEntity(Parcel in) {
        sort = in.readInt();
        name = in.readString();
        type = in.readString();
        title = in.readString();
        link = in.readString();
        image = in.readString();
        head = in.readInt();
    }

    public static final Creator<FindStudyEntity> CREATOR = new Creator<FindStudyEntity>() {
        @Override
        public FindStudyEntity createFromParcel(Parcel in) {
            return new FindStudyEntity(in);
        }

        @Override
        public FindStudyEntity[] newArray(int size) {
            return new FindStudyEntity[size];
        }
    };

    @Override
    public int getSort() {
        // Exposes the Gson-filled sort value, as the FindItemEntity override requires.
        return sort;
    }

    @Override
    public int getType() {
        // Constant 4, separate from the String type field that Gson fills.
        return 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sort);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeString(image);
        dest.writeInt(head);
    }
}
