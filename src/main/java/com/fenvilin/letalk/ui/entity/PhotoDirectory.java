/*
 * Holds one photo bucket (id, display name, cover path, modification time) with its Photo list,
 * and carries it between components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. Equality and hash
 * depend only on bucketId and coverPath.
 */
package com.fenvilin.letalk.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that association photos
 */
public class PhotoDirectory implements Parcelable {
    private String bucketId;
    private String bucketName;
    private String coverPath;
    /**
     * Starts as an empty list so readTypedList in the Parcel constructor and addPhoto can append
     * without a null check.
     */
    private List<Photo> photos = new ArrayList<>();
    private long lastModified;

    public PhotoDirectory() {
    }

    /**
     * Field order must mirror writeToParcel: three strings, the long, then the typed photo list; a
     * mismatch misreads every later value.
     */
    protected PhotoDirectory(Parcel in) {
        bucketId = in.readString();
        bucketName = in.readString();
        coverPath = in.readString();
        lastModified = in.readLong();
        in.readTypedList(photos, Photo.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoDirectory directory = (PhotoDirectory) o;

        // Equal when bucketId and coverPath each match, with two nulls counting as a match; name,
        // time and photos are ignored, so directories with the same id and cover but different
        // photo lists compare equal.
        return !(bucketId != null ? !bucketId.equals(directory.bucketId) : directory.bucketId != null) && !(coverPath != null ? !coverPath.equals(directory.coverPath) : directory.coverPath != null);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the 31 multiplier, null mapping to 0, so
        // equal objects share a hash.
        int result = bucketId != null ? bucketId.hashCode() : 0;
        result = 31 * result + (coverPath != null ? coverPath.hashCode() : 0);
        return result;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String id) {
        this.bucketId = id;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String name) {
        this.bucketName = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Returns the live backing list, so changes made by callers alter this directory.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Builds a new list in photo order, presized to the photo count; it is empty when there are no
     * photos.
     */
    public List<String> getPhotoPaths() {
        List<String> photoPaths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            photoPaths.add(photo.getPath());
        }
        return photoPaths;
    }

    public void addPhoto(int id, String path, long time, int w, int h) {
        this.photos.add(new Photo(id, path, time, w, h));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeString(coverPath);
        dest.writeLong(this.lastModified);
        dest.writeTypedList(photos);
    }

    public static final Creator<PhotoDirectory> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public PhotoDirectory fromParcel(Parcel source) {
            return new PhotoDirectory(source);
        }

        public PhotoDirectory[] createArray(int size) {
            return new PhotoDirectory[size];
        }

    };
}
