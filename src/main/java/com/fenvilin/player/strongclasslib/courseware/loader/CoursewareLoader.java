package com.fenvilin.player.strongclasslib.courseware.loader;

import com.fenvilin.player.strongclasslib.entity.result.BaseEntity;
import com.fenvilin.player.strongclasslib.player.notes.TextLoader;

/**
 * Loads a courseware's files by id, like TextLoader, and can be cancelled: after cancel() a
 * response that still arrives reaches no callback.
 */
public class CoursewareLoader extends TextLoader {

    public void cancel() {
        callback = new LoadCallback() {
            @Override
            public void onLoaded(boolean valid, BaseEntity result) {
            }
        };
    }
}
