package com.fenvilin.letalk.http.entity;

import android.os.Parcelable;

/**
 * An entry of the discovery page list; the type picks its view, the sort its place.
 */
public abstract class FindItemEntity implements Parcelable {

    public abstract int getType();

    public int getSort() {
        return 0;
    }

    public int getItemType() {
        return getType();
    }
}
