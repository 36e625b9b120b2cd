/*
 * Loads DATA into an ImageView; the second overload also takes placeholder and error resource ids.
 */
package com.meltavel.mobilemiddle.base;

import android.support.annotation.NonNull;
import android.widget.ImageView;

public interface OnImageLoadListener<DATA> {

    <T extends ImageView> void load(T imageView, @NonNull DATA data);

    <T extends ImageView> void load(T imageView, @NonNull DATA data, int placeholderId, int errorId);
}
