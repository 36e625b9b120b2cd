/*
 * Pairs a wrong-question record with its question resource so both travel in one parcel. Each part
 * is written as a nested Parcelable and read back using its own class's loader.
 */
package com.fenvilin.letalk.http.entity.wrongtopic;

import android.os.Parcel;
import android.os.Parcelable;

public class WrongListInfo implements Parcelable {

    private WrongInfo info;
    private WrongResVoInfo resVo;

    public WrongListInfo(WrongInfo info, WrongResVoInfo resVo) {
        this.info = info;
        this.resVo = resVo;
    }

    /**
     * Must read info and then resVo, the order writeToParcel writes them. readParcelable needs
     * each class's loader to find that class's CREATOR, and a field written as null comes back
     * null.
     */
    protected WrongListInfo(Parcel in) {
        info = in.readParcelable(WrongInfo.class.getClassLoader());
        resVo = in.readParcelable(WrongResVoInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(info, flags);
        dest.writeParcelable(resVo, flags);
    }

    public static final Creator<WrongListInfo> CREATOR = new Creator<WrongListInfo>() {
        @Override
        public WrongListInfo createFromParcel(Parcel in) {
            return new WrongListInfo(in);
        }

        @Override
        public WrongListInfo[] newArray(int size) {
            return new WrongListInfo[size];
        }
    };

    @Override
    public String toString() {
        return "WrongListInfo{" +
                "mInfo=" + info +
                ", mResVo=" + resVo +
                '}';
    }

    public WrongInfo getInfo() {
        return info;
    }

    public WrongResVoInfo getResVo() {
        return resVo;
    }
}
