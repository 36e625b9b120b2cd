/*
 * Represents one account returned by a user search: department path, job, organisation name, name
 * and two ids, filled by Gson or through setters. Alongside these it keeps two helper objects,
 * extraInfo and imInfo, returned by reference without setters, so callers read or change them in
 * place, and a local state int. Only the seven scalar fields cross a parcel, in the order dptPath,
 * job, lekeUserId, name, orgName, userId, state. The two helpers are not carried and are recreated
 * by their initializers.
 */
package com.fenvilin.letalk.http.entity.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenvilin.letalk.imservice.entity.SearchElement;
import com.fenvilin.letalk.utils.pinyin.PinyinHelper;

/***
 * 描述：账号搜索
 */

public class SearchUser implements Parcelable {

    @SerializedName("dptPath")
    private String dptPath;

    @SerializedName("job")
    private String job;

    @SerializedName("lekeUserId")
    private long lekeUserId;

    @SerializedName("name")
    private String name;

    @SerializedName("orgName")
    private String orgName;

    @SerializedName("userId")
    private long userId;

    /**
     * Created by the field initializer for every instance, including one read from a parcel.
     * writeToParcel does not carry it, so a rebuilt copy holds a new default object rather than
     * the sender's.
     */
    private PinyinHelper.PinyinElement extraInfo = new PinyinHelper.PinyinElement();

    /**
     * Like extraInfo, this is not parcelled and is recreated by its initializer, so anything it
     * held is lost when the object passes through a parcel.
     */
    private SearchElement imInfo = new SearchElement();

    private int state;

    public SearchUser() {}


    /**
     * Reads the seven values in the same order writeToParcel writes them. extraInfo and imInfo
     * keep the values from their initializers.
     */
    protected SearchUser(Parcel in) {
        dptPath = in.readString();
        job = in.readString();
        lekeUserId = in.readLong();
        name = in.readString();
        orgName = in.readString();
        userId = in.readLong();
        state = in.readInt();
    }

    public String getDptPath() {
        return dptPath;
    }

    public void setDptPath(String dptPath) {
        this.dptPath = dptPath;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public long getLekeUserId() {
        return lekeUserId;
    }

    public void setLekeUserId(long lekeUserId) {
        this.lekeUserId = lekeUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public PinyinHelper.PinyinElement getExtraInfo() {
        return extraInfo;
    }

    public SearchElement getImInfo() {
        return imInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public static final Creator<SearchUser> CREATOR = new Creator<SearchUser>() {
        @Override
        public SearchUser createFromParcel(Parcel in) {
            return new SearchUser(in);
        }

        @Override
        public SearchUser[] newArray(int size) {
            return new SearchUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(dptPath);
        parcel.writeString(job);
        parcel.writeLong(lekeUserId);
        parcel.writeString(name);
        parcel.writeString(orgName);
        parcel.writeLong(userId);
        parcel.writeInt(state);
    }
}
