// Stand-in for the AMap search SDK (not served): a place found by a search; Parcelable so screens can pass it on.
package com.amap.api.services.core;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final LatLonPoint point;

    public PoiItem(String title, String snippet, String provinceName, String cityName, String adName, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.point = point;
    }

    /** A place from Android's Geocoder. */
    public static PoiItem fromAddress(Address a) {
        // fromAddress exists only in this stub. The title is the feature name, or else the first
        // address line. The snippet is that line, and it is empty when the Address has no lines.
        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
        String title = a.getFeatureName() != null ? a.getFeatureName() : line;
        return new PoiItem(title, line, a.getAdminArea(), a.getLocality(), a.getSubLocality(),
                new LatLonPoint(a.getLatitude(), a.getLongitude()));
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getAdName() { return adName; }
    public LatLonPoint getLatLonPoint() { return point; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(snippet);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(adName);
        dest.writeDouble(point == null ? 0 : point.getLatitude());
        dest.writeDouble(point == null ? 0 : point.getLongitude());
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    new LatLonPoint(in.readDouble(), in.readDouble()));
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
