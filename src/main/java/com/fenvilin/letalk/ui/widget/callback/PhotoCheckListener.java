package com.fenvilin.letalk.ui.widget.callback;

import com.fenvilin.letalk.ui.entity.media.Photo;

/**
 * The return value decides whether the check is accepted. preCount gives the implementer the
 * current selection count, for example to enforce a maximum.
 */
public interface PhotoCheckListener {
    /**
     * check or uncheck a item.
     *
     * @param position the position in list.
     * @param photo    item
     * @param isChecked    check or not
     * @param preCount  the current selectd item count.
     * @return can be check item.
     */
    boolean onPhotoCheck(int position, Photo photo, boolean isChecked, int preCount);
}
