/*
 * Declares three callbacks an implementer supplies: opening the player at a position,
 * lastOpenedClass with the same course, id, local flag, cache path and finished flag but no
 * position, and opening a comment dialog.
 */
package com.fenvilin.player.strongclasslib.course;

import com.fenvilin.player.strongclasslib.course.model.CourseInfo;
import com.fenvilin.player.strongclasslib.course.model.CourseWare;

public interface CourseNavigator {
    void openPlayer(int position, CourseWare courseWare, CourseInfo courseInfo, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished);

    void lastOpenedClass(CourseWare courseWare, CourseInfo courseInfo, Long gcId, Boolean isLocal, String cachePath, boolean studyFinished);

    void onOpenCommentDialog();
}
