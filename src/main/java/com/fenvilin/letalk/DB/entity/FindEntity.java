/*
 * Holds one entry decoded by Gson, where JSON "link" becomes url and "sort" becomes order, and
 * moves it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order, and CREATOR is how Android reaches that
 * constructor.
 */
package com.fenvilin.letalk.DB.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.BaseItemEntity;

public class FindEntity extends BaseItemEntity implements Parcelable {
    /**
     * Unannotated, so Gson matches it by its own name. It is the one field that equals and
     * hashCode leave out, so entries differing only in id are equal.
     */
    public Long id;
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public String url;
    @SerializedName("img")
    public String img;//图片地址
    @SerializedName("sort")
    public int order; // 排序方式
    @SerializedName("subtype")
    public int subType;
    @SerializedName("head")
    public int head;
    public Long roleId; // 权限表id


    public FindEntity() {
    }

    /**
     * Mirrors writeToParcel field by field; reordering either side makes values land in the wrong
     * fields. readValue lets a null id or roleId come back as null.
     */
    protected FindEntity(Parcel in) {
        name = in.readString();
        title = in.readString();
        type = in.readString();
        url = in.readString();
        img = in.readString();
        order = in.readInt();
        subType = in.readInt();
        head = in.readInt();
        id = (Long) in.readValue(Long.class.getClassLoader());
        roleId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<FindEntity> CREATOR = new Creator<FindEntity>() {
        @Override
        public FindEntity createFromParcel(Parcel in) {
            return new FindEntity(in);
        }

        @Override
        public FindEntity[] newArray(int size) {
            return new FindEntity[size];
        }
    };

    /**
     * Returns 5 for every instance, so all FindEntity objects look alike to callers branching on
     * getType.
     */
    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FindEntity that = (FindEntity) obj;

        if (order != that.order) return false;
        if (subType != that.subType) return false;
        if (head != that.head) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (img != null ? !img.equals(that.img) : that.img != null) return false;
        return roleId != null ? roleId.equals(that.roleId) : that.roleId == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (img != null ? img.hashCode() : 0);
        result = 31 * result + (roleId != null ? roleId.hashCode() : 0);
        // Example: with all strings and roleId null, order 2, subType 0 and head 0 give 2, then
        // 62, then 1922.
        result = 31 * result + order;
        result = 31 * result + subType;
        result = 31 * result + head;
        return result;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(img);
        dest.writeInt(order);
        dest.writeInt(subType);
        dest.writeInt(head);
        // writeValue records a type tag with each value, which is what lets a null Long be written
        // here.
        dest.writeValue(id);
        dest.writeValue(roleId);
    }
}
