package com.fenvilin.player.strongclasslib.course;

import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;

/**
 * Callbacks to open a courseware in the player, reopen the last opened class, and show comments.
 */
public interface CourseNavigator {
    void openPlayer(int position, CourseWare courseWare, CourseInfo courseInfo, Long classId, Boolean b, String name, boolean isFromDownload);

    void lastOpenedClass(CourseWare courseWare, CourseInfo courseInfo, Long classId, Boolean b, String name, boolean isFromDownload);

    void onOpenCommentDialog();
}
