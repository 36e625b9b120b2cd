/*
 * Base for photo-grid adapters that tracks which photos are picked and which directory is shown.
 * Subclasses fill directories and bind rows from getCurrentPhotos, and the selection list is kept
 * when the directory changes.
 */
package com.fenvilin.letalk.ui.adapter;

import android.support.v7.widget.RecyclerView;

import com.fenvilin.letalk.ui.entity.media.Photo;
import com.fenvilin.letalk.ui.entity.media.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectablePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public int currentDirectoryIndex = 0;
    protected List<PhotoDirectory> directories;
    /**
     * Membership is tested with Photo's equals, through contains and remove in toggleSelection.
     */
    protected List<Photo> selectedPhotos;

    public SelectablePhotoAdapter() {
        directories = new ArrayList<>();
        selectedPhotos = new ArrayList<>();
    }

    public boolean isSelected(Photo photo) {
        return getSelectedPhotos().contains(photo);
    }

    public void toggleSelection(Photo photo) {
        if (isSelected(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    /**
     * No bounds check; getCurrentPhotos throws if the index is outside the directory list.
     */
    public void setCurrentDirectory(int index) {
        currentDirectoryIndex = index;
    }

    public List<Photo> getCurrentPhotos() {
        return directories.get(currentDirectoryIndex).getPhotos();
    }

    public List<String> getCurrentPaths() {
        List<String> photos = new ArrayList<>(getCurrentPhotos().size());
        for (Photo photo : getCurrentPhotos()) {
            photos.add(photo.getPath());
        }
        return photos;
    }

    public List<Photo> getSelectedPhotos() {
        return selectedPhotos;
    }

    /**
     * Keeps the caller's list by reference, so later toggles change that list.
     */
    public void setSelectedPhotos(List<Photo> photos) {
        selectedPhotos = photos;
    }
}
