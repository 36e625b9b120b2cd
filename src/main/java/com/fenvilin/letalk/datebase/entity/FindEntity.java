/*
 * Describes one item of a find list. Gson maps eight annotated fields from JSON, while id and
 * groupId carry no SerializedName. As a FindItemEntity it reports a constant item type through
 * both getItemType and getType. Parceling covers only the fields declared in this class, in one
 * fixed order that the Parcel constructor mirrors. equals and hashCode ignore id but include
 * groupId and the eight JSON fields.
 */
package com.fenvilin.letalk.datebase.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.FindItemEntity;

/**
 * 描述: 发现模块的item实体
 */

public class FindEntity extends FindItemEntity implements Parcelable {

    /**
     * Nullable and left out of equals and hashCode, so two items that differ only in id are equal.
     */
    public Long id; // findEntity表的id
    public Long groupId; // 组id
    @SerializedName("name")
    public String name;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public String link;
    @SerializedName("img")
    public String imageUrl;
    /**
     * sortOrder, subtype and head are primitives, so they default to 0 and are compared directly
     * in equals.
     */
    @SerializedName("sort")
    public int sortOrder;
    @SerializedName("subtype")
    public int subtype;
    @SerializedName("head")
    public int head;

    @Override
    public int getItemType() {
        // A constant; getType returns the same value, so the two methods always agree.
        return 5;
    }

    @Override
    public int getType() {
        return getItemType();
    }

    /**
     * The eight JSON-mapped fields are written, then id and groupId, which may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.link);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.sortOrder);
        dest.writeInt(this.subtype);
        dest.writeInt(this.head);
        // writeValue keeps a null id or groupId, and the constructor casts readValue back to Long
        // at the same position.
        dest.writeValue(this.id);
        dest.writeValue(this.groupId);
    }

    public FindEntity() {
    }

    /**
     * 创建FindEntity对象
     *
     * @param in 内容
     */
    protected FindEntity(Parcel in) {
        // Reads must follow the write order: five strings, then sortOrder, subtype, head, id and
        // groupId.
        this.name = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.link = in.readString();
        this.imageUrl = in.readString();
        this.sortOrder = in.readInt();
        this.subtype = in.readInt();
        this.head = in.readInt();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.groupId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * 内容的描述符
     *
     * @return 描述内容
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 静态Creator
     */
    public static final Parcelable.Creator<FindEntity> CREATOR = new Parcelable.Creator<FindEntity>() {
        // Android uses this to rebuild FindEntity objects and arrays from a Parcel.
        @Override
        public FindEntity createFromParcel(Parcel source) {
            return new FindEntity(source);
        }

        @Override
        public FindEntity[] newArray(int size) {
            return new FindEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a FindEntity, and null is
        // rejected.
        if (o == null || getClass() != o.getClass()) return false;

        FindEntity that = (FindEntity) o;

        // Checks the three ints, the five strings and groupId; id is never compared.
        if (sortOrder != that.sortOrder) return false;
        if (subtype != that.subtype) return false;
        if (head != that.head) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals checks, strings and groupId first and the ints
        // last, so equal items share a hash code.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + sortOrder;
        result = 31 * result + subtype;
        result = 31 * result + head;
        return result;
    }
}
