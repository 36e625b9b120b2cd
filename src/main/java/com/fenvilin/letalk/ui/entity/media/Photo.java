package com.fenvilin.letalk.ui.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片: a picture on the device (picker, gallery scan) or one already uploaded (url), with the
 * place and time it was taken.
 */
public class Photo implements Parcelable, Serializable {

    private int id;
    private String path;
    private long size;
    private int width;
    private int height;
    private double longitude;
    private double latitude;
    /*拍摄时间*/
    private long timestamp;
    /*上传后的地址*/
    private String url;
    private String address;
    private long time;

    public Photo() {
    }

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public Photo(int id, String path, long size) {
        this(id, path);
        this.size = size;
    }

    public Photo(int id, String path, long size, int width, int height, double longitude, double latitude, long timestamp) {
        this(id, path, size);
        this.width = width;
        this.height = height;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timestamp = timestamp;
    }

    protected Photo(Parcel in) {
        id = in.readInt();
        path = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
        longitude = in.readDouble();
        latitude = in.readDouble();
        timestamp = in.readLong();
        url = in.readString();
        address = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeLong(timestamp);
        dest.writeString(url);
        dest.writeString(address);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public int getHeight() {
        return height;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The uploaded address of a picture that has no local file.
     */
    public String getRemoteUrl() {
        return url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
