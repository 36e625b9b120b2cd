/*
 * Holds one gallery bucket's name, cover and photos, with identity decided by bucket id alone, so
 * directories built from separate scans of the same bucket match in sets and maps; photos are
 * appended one at a time through addPhoto.
 */
package com.fenvilin.letalk.ui.entity.media;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录: one bucket of the device gallery; two directories are the same bucket when their
 * bucket ids are equal.
 */
public class PhotoDirectory {
    private String bucketId;
    private String displayName;
    private String coverPath;
    private long lastModified;
    /**
     * Starts empty, and getPhotos returns this same list rather than a copy, so additions through
     * either path reach this directory.
     */
    private List<Photo> photos = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoDirectory)) return false;
        String otherBucketId = ((PhotoDirectory) o).bucketId;
        // Two directories whose bucket ids are both null count as equal, which agrees with
        // hashCode returning 0 for null; name, cover, date and photos never take part.
        return bucketId != null ? bucketId.equals(otherBucketId) : otherBucketId == null;
    }

    @Override
    public int hashCode() {
        return bucketId != null ? bucketId.hashCode() : 0;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * Builds a new list of the photos' paths in the order they were added, sized to the photo
     * count up front; with no photos it returns an empty list.
     */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public void addPhoto(int id, String path, long size, int width, int height, double longitude, double latitude, long timestamp) {
        photos.add(new Photo(id, path, size, width, height, longitude, latitude, timestamp));
    }
}
