/*
 * Carries one collected item that Gson fills from JSON fields named by the SerializedName
 * annotations and that Android moves between components as a Parcel. writeToParcel writes the
 * fields in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence, so the two methods must change together. The nested collect is parcelled
 * with its concrete class, while equals and hashCode cover only the flat fields.
 */
package com.fenvilin.letalk.http.entity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.http.entity.collect.BaseCollect;

/**
 * Collected item entity; collect is parcelled with the other fields but is left out of equals and
 * hashCode.
 */
public class CollectEntity implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("key")
    public String key;
    @SerializedName("userId")
    public int userId;
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("fromId")
    public int fromId;
    @SerializedName("fromName")
    public String fromName;
    @SerializedName("fromPhoto")
    public String fromPhoto;
    @SerializedName("groupId")
    public int groupId;
    @SerializedName("groupName")
    public String groupName;
    @SerializedName("type")
    public int type;
    @SerializedName("content")
    public String content;
    @SerializedName("hash")
    public String hash;
    @SerializedName("isDeleted")
    public Boolean isDeleted;

    /**
     * Written with writeParcelable, so any Parcelable subclass of BaseCollect comes back as its
     * own class, and a null collect comes back as null.
     */
    public BaseCollect collect;

    /**
     * Each read must match the type and position of the matching write in writeToParcel, because a
     * Parcel holds no field names.
     */
    protected CollectEntity(Parcel in) {
        id = in.readString();
        key = in.readString();
        userId = in.readInt();
        timestamp = in.readLong();
        fromId = in.readInt();
        fromName = in.readString();
        fromPhoto = in.readString();
        groupId = in.readInt();
        groupName = in.readString();
        type = in.readInt();
        content = in.readString();
        hash = in.readString();
        // isDeleted is a Boolean that may be null, so it uses three byte values: 0 for null, 1 for
        // true, 2 for false.
        byte tmpIsDeleted = in.readByte();
        isDeleted = tmpIsDeleted == 0 ? null : tmpIsDeleted == 1;
        // Reads with BaseCollect's class loader so the concrete class recorded by writeParcelable
        // can be loaded.
        collect = in.readParcelable(BaseCollect.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the exact name CREATOR when unparcelling, so it
     * must not be renamed.
     */
    public static final Creator<CollectEntity> CREATOR = new Creator<CollectEntity>() {
        @Override
        public CollectEntity createFromParcel(Parcel in) {
            return new CollectEntity(in);
        }

        @Override
        public CollectEntity[] newArray(int size) {
            // The returned array holds only nulls; the framework fills it one element at a time.
            return new CollectEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format the constructor relies on; adding a field means
        // appending it in the same place in both methods.
        dest.writeString(id);
        dest.writeString(key);
        dest.writeInt(userId);
        dest.writeLong(timestamp);
        dest.writeInt(fromId);
        dest.writeString(fromName);
        dest.writeString(fromPhoto);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(hash);
        // Must mirror the read: null writes 0, true 1, false 2. Writing false as 0 would read back
        // as null.
        dest.writeByte((byte) (isDeleted == null ? 0 : isDeleted ? 1 : 2));
        dest.writeParcelable(collect, flags);
    }

    /**
     * Compares every field except collect; hashCode uses the same set, so equal entities always
     * hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectEntity that = (CollectEntity) o;

        // Primitive fields are compared first because these checks are cheap and can reject early.
        if (userId != that.userId) return false;
        if (timestamp != that.timestamp) return false;
        if (fromId != that.fromId) return false;
        if (groupId != that.groupId) return false;
        if (type != that.type) return false;
        // Each reference field counts as equal when both sides are null or when equals holds, so
        // null never equals a non-null value.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (fromName != null ? !fromName.equals(that.fromName) : that.fromName != null)
            return false;
        if (fromPhoto != null ? !fromPhoto.equals(that.fromPhoto) : that.fromPhoto != null)
            return false;
        if (groupName != null ? !groupName.equals(that.groupName) : that.groupName != null)
            return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (hash != null ? !hash.equals(that.hash) : that.hash != null) return false;
        // A null isDeleted and a false isDeleted are unequal, matching the three states kept in
        // the parcel.
        return isDeleted != null ? isDeleted.equals(that.isDeleted) : that.isDeleted == null;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash: id "a" (hash 97) then a null
        // key gives 31 * 97 + 0 = 3007.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + userId;
        // Folds the long into an int by xoring its halves: timestamp 0x100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + fromId;
        result = 31 * result + (fromName != null ? fromName.hashCode() : 0);
        result = 31 * result + (fromPhoto != null ? fromPhoto.hashCode() : 0);
        result = 31 * result + groupId;
        result = 31 * result + (groupName != null ? groupName.hashCode() : 0);
        result = 31 * result + type;
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (hash != null ? hash.hashCode() : 0);
        // Boolean hashes as 1231 for true and 1237 for false, and null adds 0, so all three states
        // of isDeleted hash differently.
        result = 31 * result + (isDeleted != null ? isDeleted.hashCode() : 0);
        return result;
    }
}
