/*
 * Describes one native header item: an id, a groupId, groupOrder and order positions, an icon, a
 * title, an optional count and whether to show that count. It is read from JSON and passed between
 * components as a Parcelable. writeToParcel and the private Parcel constructor form a pair that
 * must keep the same field order and types.
 */
package com.meltavel.cordova.plugin.letalk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NativeHeadEntity implements Parcelable {
    
    @SerializedName(value = "id")
    public int id;
    @SerializedName(value = "groupId")
    public int groupId;
    @SerializedName(value = "groupOrder")
    public int groupOrder;
    @SerializedName(value = "order")
    public int order;
    @SerializedName(value = "icon")
    public String icon;
    @SerializedName(value = "title")
    public String title;
    /**
     * Boxed so that a missing count can stay null. writeValue and readValue carry that null
     * through the parcel, which a plain int could not do.
     */
    @SerializedName(value = "count")
    public Integer count;
    @SerializedName(value = "isShowNum")
    public boolean isShowNum;

    /**
     * Read order must match writeToParcel exactly: four ints, two strings, the count value, then
     * one byte. Swapping two ints would not fail; it would silently exchange their values.
     */
    private NativeHeadEntity(Parcel in) {
        id = in.readInt();
        groupId = in.readInt();
        groupOrder = in.readInt();
        order = in.readInt();
        icon = in.readString();
        title = in.readString();
        count = (Integer) in.readValue(Integer.class.getClassLoader());
        // Booleans travel as one byte. True is written as 1, and any nonzero byte reads back as
        // true, so 1 gives true and 0 gives false.
        isShowNum = in.readByte() != 0;
    }
    
    public static final Parcelable.Creator<NativeHeadEntity> CREATOR = new Parcelable.Creator<NativeHeadEntity>() {
        // 将Parcel对象反序列化为NativeHeadEntity
        @Override
        public NativeHeadEntity createFromParcel(Parcel in) {
            return new NativeHeadEntity(in);
        }
    
        @Override
        public NativeHeadEntity[] newArray(int size) {
            return new NativeHeadEntity[size];
        }
    };
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * 序列化NativeHeadEntity对象
     * 
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    public void writeToParcel(Parcel out, int flags) {
        // 写入需要保存的数据
        out.writeInt(id);
        out.writeInt(groupId);
        out.writeInt(groupOrder);
        out.writeInt(order);
        out.writeString(icon);
        out.writeString(title);
        out.writeValue(count);
        out.writeByte((byte) (isShowNum ? 1 : 0));
    }
    
}
