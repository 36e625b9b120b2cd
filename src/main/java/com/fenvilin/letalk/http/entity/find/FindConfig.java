/*
 * Groups the find page configuration from one response: lists of banners, widgets and tags read
 * from bannerVOS, widgetVOS and tagVOS. It parcels itself as three typed lists in that fixed
 * order. isEmpty tells callers whether any of the three sections has content.
 */
package com.fenvilin.letalk.http.entity.find;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description : 发现_配置由Banner，应用，标签组成
 */
public class FindConfig implements Parcelable {

    @SerializedName(value = "bannerVOS")
    private List<FindBanner> mFindBannerList;
    @SerializedName(value = "widgetVOS")
    private List<FindWidget> mFindWidgetList;
    @SerializedName(value = "tagVOS")
    private List<FindLabel> mFindLabelList;

    /**
     * Reads the lists in the order writeToParcel writes them. A list written as null comes back as
     * null, and each element is rebuilt through its own type's CREATOR.
     */
    private FindConfig(Parcel in) {
        this.mFindBannerList = in.createTypedArrayList(FindBanner.CREATOR);
        this.mFindWidgetList = in.createTypedArrayList(FindWidget.CREATOR);
        this.mFindLabelList = in.createTypedArrayList(FindLabel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mFindBannerList);
        dest.writeTypedList(mFindWidgetList);
        dest.writeTypedList(mFindLabelList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindConfig> CREATOR = new Creator<FindConfig>() {
        @Override
        public FindConfig createFromParcel(Parcel in) {
            return new FindConfig(in);
        }

        @Override
        public FindConfig[] newArray(int size) {
            return new FindConfig[size];
        }
    };

    public List<FindBanner> getBannerList() {
        return mFindBannerList;
    }

    public List<FindWidget> getWidgetList() {
        return mFindWidgetList;
    }

    public List<FindLabel> getLabelList() {
        return mFindLabelList;
    }

    @Override
    public String toString() {
        return "FindConfig{" +
                "mFindBannerList=" + mFindBannerList +
                ", mFindWidgetList=" + mFindWidgetList +
                ", mFindLabelList=" + mFindLabelList +
                '}';
    }

    /**
     * Returns true only when each of the three lists is null or empty. For example, empty banners,
     * null widgets and one tag give false, because the tag list has content.
     */
    public boolean isEmpty() {
        return (this.mFindBannerList == null || this.mFindBannerList.isEmpty()) &&
                (this.mFindWidgetList == null || this.mFindWidgetList.isEmpty()) &&
                (this.mFindLabelList == null || this.mFindLabelList.isEmpty());
    }
}
