/*
 * Describes a person in an organisation with a name, a String user id, an int org id and an int
 * selection flag read from "isSelected". Gson fills it from JSON, and Android can carry it in a
 * Parcel.
 */
package com.fenvilin.letalk.http.entity.oa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


public class OAUnSignInfo implements Parcelable {

    @SerializedName(value = "name")
    private String name;
    /**
     * lekeUserId is a String here, while other entities in this package hold it as a long, so
     * values must be converted when moving between them.
     */
    @SerializedName(value = "lekeUserId")
    private String lekeUserId;
    @SerializedName(value = "orgId")
    private int orgId;
    /**
     * 判断当前选中组织架构项
     */
    @SerializedName(value = "isSelected")
    private int selected;

    public static final Creator<OAUnSignInfo> CREATOR = new Creator<OAUnSignInfo>() {
        @Override
        public OAUnSignInfo createFromParcel(Parcel source) {
            return new OAUnSignInfo(source);
        }

        @Override
        public OAUnSignInfo[] newArray(int size) {
            return new OAUnSignInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, lekeUserId and orgId in that order, and the Parcel constructor reads them back
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.lekeUserId);
        dest.writeInt(this.orgId);
    }


    protected OAUnSignInfo(Parcel in) {
        this.name = in.readString();
        this.lekeUserId = in.readString();
        this.orgId = in.readInt();
    }


    public String getLekeUserId() {
        return lekeUserId;
    }

    public String getName() {
        return name;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setLekeUserId(String lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
