/*
 * A Find-list item of type 7 that holds up to four parts: one student lesson and three teacher
 * records (prepare lesson, homework and lesson), each a nested type of FindEduStudentDynamic or
 * FindEduTeacherDynamic.
 */
package com.fenvilin.letalk.ui.entity.find;

import com.fenvilin.letalk.http.entity.find.FindEduStudentDynamic;
import com.fenvilin.letalk.http.entity.find.FindEduTeacherDynamic;

public class FindEduDynamicEntity extends FindEntity {

    /**
     * Each field is independent and starts null; nothing here requires that only one be set, so
     * code reading this item should check every getter for null.
     */
    private FindEduStudentDynamic.StudentLesson studentLesson;

    private FindEduTeacherDynamic.TeacherPrepareLesson teacherPrepareLesson;

    private FindEduTeacherDynamic.TeacherHomework teacherHomework;

    private FindEduTeacherDynamic.TeacherLesson teacherLesson;

    public FindEduStudentDynamic.StudentLesson getStudentLesson() {
        return studentLesson;
    }

    public void setStudentLesson(FindEduStudentDynamic.StudentLesson studentLesson) {
        this.studentLesson = studentLesson;
    }

    public FindEduTeacherDynamic.TeacherPrepareLesson getTeacherPrepareLesson() {
        return teacherPrepareLesson;
    }

    public void setTeacherPrepareLesson(FindEduTeacherDynamic.TeacherPrepareLesson teacherPrepareLesson) {
        this.teacherPrepareLesson = teacherPrepareLesson;
    }

    public FindEduTeacherDynamic.TeacherHomework getTeacherHomework() {
        return teacherHomework;
    }

    public void setTeacherHomework(FindEduTeacherDynamic.TeacherHomework teacherHomework) {
        this.teacherHomework = teacherHomework;
    }

    public FindEduTeacherDynamic.TeacherLesson getTeacherLesson() {
        return teacherLesson;
    }

    public void setTeacherLesson(FindEduTeacherDynamic.TeacherLesson teacherLesson) {
        this.teacherLesson = teacherLesson;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
