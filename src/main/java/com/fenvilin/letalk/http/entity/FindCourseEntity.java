/*
 * A course item of a find list. Gson fills it from keys such as img, title2 to title4, sort, type,
 * link and head, and it is copied through a Parcel one field at a time. It reports its sort value
 * and the fixed item type 3 to FindItemEntity callers.
 */
package com.fenvilin.letalk.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FindCourseEntity extends FindItemEntity implements Parcelable {
    @SerializedName("img")
    public String image;
    @SerializedName("title2")
    public String title2;
    @SerializedName("title3")
    public String title3;
    @SerializedName("title4")
    public String title4;
    @SerializedName("sort")
    public int sort;
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public String link;
    @SerializedName("head")
    public int head;

    public FindCourseEntity() {

    }

    public FindCourseEntity(String image, String title2, String title3, String title4,
                            int sort, String type, String link, int head) {
        this.image = image;
        this.title2 = title2;
        this.title3 = title3;
        this.title4 = title4;
        this.sort = sort;
        this.type = type;
        this.link = link;
        this.head = head;
    }

    /**
     * Reads in exactly the order writeToParcel writes: image, title2, title3, title4, sort, type,
     * link, head. The strings and ints must stay in these slots, or every later field reads the
     * wrong data.
     */
    protected FindCourseEntity(Parcel in) {
        image = in.readString();
        title2 = in.readString();
        title3 = in.readString();
        title4 = in.readString();
        sort = in.readInt();
        type = in.readString();
        link = in.readString();
        head = in.readInt();
    }

    public static final Creator<FindCourseEntity> CREATOR = new Creator<FindCourseEntity>() {
        @Override
        public FindCourseEntity createFromParcel(Parcel in) {
            return new FindCourseEntity(in);
        }

        @Override
        public FindCourseEntity[] newArray(int size) {
            return new FindCourseEntity[size];
        }
    };

    @Override
    public int getSort() {
        // Exposes the Gson-filled sort value to FindItemEntity users.
        return sort;
    }

    @Override
    public int getType() {
        // Returns the constant 3. This is separate from the Gson-filled String field type.
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(title2);
        dest.writeString(title3);
        dest.writeString(title4);
        dest.writeInt(sort);
        dest.writeString(type);
        dest.writeString(link);
        dest.writeInt(head);
    }
}
