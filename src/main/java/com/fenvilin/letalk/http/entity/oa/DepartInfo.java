/*
 * Describes a department entry with a name, a count, org and department ids and a selection flag,
 * which Gson fills from JSON and Android can pass in a Parcel. The selection state is an int read
 * from the key "isSelected", and it travels through both the JSON and the parcel along with the
 * other fields.
 */
package com.fenvilin.letalk.http.entity.oa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


public class DepartInfo implements Parcelable {

    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "count")
    private int count;
    @SerializedName(value = "orgId")
    private int orgId;
    @SerializedName(value = "dptId")
    private int dptId;
    /**
     * 判断当前选中组织架构项
     */
    @SerializedName(value = "isSelected")
    private int selected;

    /**
     * Android finds CREATOR by name and calls it to rebuild entries from a parcel through the
     * protected constructor.
     */
    public static final Creator<DepartInfo> CREATOR = new Creator<DepartInfo>() {
        @Override
        public DepartInfo createFromParcel(Parcel source) {
            return new DepartInfo(source);
        }

        @Override
        public DepartInfo[] newArray(int size) {
            return new DepartInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, count, orgId, dptId and selected in that order. The Parcel constructor reads the same
     * sequence, so reorder both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeInt(this.orgId);
        dest.writeInt(this.dptId);
        dest.writeInt(this.selected);
    }

    /**
     * The public no-arg constructor lets code build entries by hand through the setters; every int
     * starts at 0 and name starts at null.
     */
    public DepartInfo() {
    }

    protected DepartInfo(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
        this.orgId = in.readInt();
        this.dptId = in.readInt();
        this.selected = in.readInt();
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getDptId() {
        return dptId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setDptId(int dptId) {
        this.dptId = dptId;
    }


    /**
     * selected is an int, not a boolean, and this class gives no meaning to any particular value
     * of it.
     */
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
