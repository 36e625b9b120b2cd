package com.fenvilin.libs.pulltorefresh;

import android.graphics.drawable.Drawable;

/** The look of the "pull to refresh" header. */
public interface ILoadingLayout {
    void setLoadingDrawable(Drawable drawable);
}
