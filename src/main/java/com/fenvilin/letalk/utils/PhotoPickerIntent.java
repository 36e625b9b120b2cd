/*
 * Intent preset to launch PhotoPickerActivity. Each setter only stores one picker option as an
 * extra under a fixed string key, so these keys must match the keys the activity reads back.
 */
package com.fenvilin.letalk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.fenvilin.letalk.ui.activity.PhotoPickerActivity;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class PhotoPickerIntent extends Intent {

    /**
     * Private no-arg constructor, so callers cannot build one without a Context and target
     * activity.
     */
    @SuppressWarnings("unused")
    private PhotoPickerIntent() {

    }
    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setMaxCount(int size) {
        putExtra("MAX_COUNT", size);
    }


    public void setFromType(String fromType) {
        putExtra("FROM_TYPE", fromType);
    }

    public void setShowCamera(boolean showCamera) {
        putExtra("SHOW_CAMERA", showCamera);
    }

    public void setShowGif(boolean gif) {
        putExtra("SHOW_GIF", gif);
    }

    public void setImageList(ArrayList<String> imageUri) {
        // Stored as a String ArrayList extra, so the reader needs the matching list getter.
        putExtra("imagelist", imageUri);
    }

    public void setImageMax(long imageMaxSize) {
        // Stored as a long extra; reading it back with an int getter would miss it.
        putExtra("imageMax", imageMaxSize);
    }
}
