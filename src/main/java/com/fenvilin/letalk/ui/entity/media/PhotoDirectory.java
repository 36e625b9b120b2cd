package com.fenvilin.letalk.ui.entity.media;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录: one bucket of the device gallery. name holds the bucket id, path the bucket's display
 * name; two directories are the same bucket when their names are equal.
 */
public class PhotoDirectory {
    private String name;
    private String path;
    private String coverPath;
    private long lastModified;
    private List<Photo> photos = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoDirectory)) return false;
        String otherName = ((PhotoDirectory) o).name;
        return name != null ? name.equals(otherName) : otherName == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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
