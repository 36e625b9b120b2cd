/*
 * Default image loader for ViewHolderHelper rows: both overloads hand the string to Glide, whose
 * request follows the ImageView's lifecycle, and load the result into that view.
 */
package com.meltavel.mobilemiddle.base;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class DefaultImageLoadListener implements OnImageLoadListener<String> {

    @Override
    public <T extends ImageView> void load(T imageView, @NonNull String data) {
        Glide.with(imageView).load(data).into(imageView);
    }

    @Override
    public <T extends ImageView> void load(T imageView, @NonNull String data, int placeholderId, int errorId) {
        Glide.with(imageView).load(data).into(imageView);
    }
}
