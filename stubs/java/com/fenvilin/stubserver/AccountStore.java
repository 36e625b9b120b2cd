// Stand-in server data (the app's servers cannot be had): the account side the stub API server holds (roles, classes, subjects, children and parents, timetables, chat rules).
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every user is in the sample school ({@link ApiServer#SCHOOL_ID}). Classes are numbered 201...;
 * a student is in one class, a teacher teaches subjects in classes (a class's leader manages it),
 * a parent is bound to children. The timetable is a list of lessons by class and weekday; a day's
 * lessons carry that day's start and end times (epoch milliseconds, the school's time zone, GMT+8, as the app shows them).
 */
public class AccountStore {

    static final long STUDENT = 100;
    static final long TEACHER = 101;
    static final long PARENT = 102;
    static final ZoneId ZONE = ZoneId.of("GMT+8");

    /** A lesson of a class on a weekday (1 Monday ... 7 Sunday), from and to minutes of the day. */
    static class Lesson {
        final long classId;
        final int weekday;
        final int from;
        final int to;
        final String subjectName;
        final long teacherId;

        Lesson(long classId, int weekday, int from, int to, String subjectName, long teacherId) {
            this.classId = classId;
            this.weekday = weekday;
            this.from = from;
            this.to = to;
            this.subjectName = subjectName;
            this.teacherId = teacherId;
        }
    }

    private final UserStore users;
    final Map<Long, String> classes = new ConcurrentHashMap<>();
    /** Class id by student id. */
    final Map<Long, Long> studentClass = new ConcurrentHashMap<>();
    /** The class each teacher leads, by teacher id. */
    final Map<Long, Long> classLeader = new ConcurrentHashMap<>();
    /** Subject names each teacher teaches. */
    final Map<Long, List<String>> subjects = new ConcurrentHashMap<>();
    /** Child ids of each parent. */
    final Map<Long, Set<Long>> children = new ConcurrentHashMap<>();
    /** Classes whose students and parents may chat only within the class leader's time limits. */
    final Set<Long> limitedClasses = ConcurrentHashMap.newKeySet();
    final List<Lesson> lessons = new CopyOnWriteArrayList<>();

    public AccountStore(UserStore users) {
        this.users = users;
        users.add(new UserStore.User(10003, "parent", "演示家长", "pare1234", "13800000003", PARENT, "家长"));
        classes.put(201L, "一年级1班");
        classes.put(202L, "一年级2班");
        studentClass.put(10002L, 201L);
        classLeader.put(10001L, 201L);
        subjects.put(10001L, new CopyOnWriteArrayList<>(new String[]{"语文", "数学"}));
        children.put(10003L, ConcurrentHashMap.newKeySet());
        children.get(10003L).add(10002L);
        for (int weekday = 1; weekday <= 7; weekday++) {
            lessons.add(new Lesson(201, weekday, 8 * 60, 8 * 60 + 45, "语文", 10001));
            lessons.add(new Lesson(201, weekday, 14 * 60, 14 * 60 + 45, weekday % 2 == 0 ? "语文" : "数学", 10001));
            lessons.add(new Lesson(202, weekday, 9 * 60, 9 * 60 + 45, weekday % 2 == 0 ? "数学" : "语文", 10001));
        }
    }

    /** {@code user.get_userDetailInfo}: datas {@code {info: UserDetail}}, or null for an unknown user. */
    JsonObject userDetail(long userId) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (user == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.id);
        info.addProperty("loginName", user.loginName);
        info.addProperty("userName", user.userName);
        info.addProperty("nick", user.userName);
        info.addProperty("sex", 0);
        info.addProperty("photo", "");
        info.addProperty("phone", user.phone);
        JsonArray roles = new JsonArray();
        JsonObject role = new JsonObject();
        role.addProperty("roleId", user.roleId);
        role.addProperty("roleName", user.roleName);
        role.addProperty("schoolId", ApiServer.SCHOOL_ID);
        role.addProperty("schoolName", ApiServer.SCHOOL_NAME);
        roles.add(role);
        info.add("nowRoleSchoolList", roles);
        JsonArray studentClasses = new JsonArray();
        if (studentClass.containsKey(user.id)) {
            studentClasses.add(userClass(studentClass.get(user.id)));
        }
        info.add("studentClassList", studentClasses);
        JsonArray managed = new JsonArray();
        if (classLeader.containsKey(user.id)) {
            managed.add(userClass(classLeader.get(user.id)));
        }
        info.add("manageClassList", managed);
        JsonArray taught = new JsonArray();
        JsonArray subjectList = new JsonArray();
        for (long classId : taughtClasses(user.id)) {
            taught.add(userClass(classId));
        }
        int subjectId = 0;
        for (String name : subjects.getOrDefault(user.id, java.util.Collections.<String>emptyList())) {
            JsonObject subject = new JsonObject();
            subject.addProperty("subjectId", ++subjectId);
            subject.addProperty("subjectName", name);
            subject.addProperty("schoolStageName", "小学");
            subject.addProperty("schoolStageId", 1);
            subjectList.add(subject);
        }
        info.add("teachClassList", taught);
        info.add("subjectList", subjectList);
        JsonArray childList = new JsonArray();
        for (long childId : children.getOrDefault(user.id, java.util.Collections.<Long>emptySet())) {
            UserStore.User child = users.find(String.valueOf(childId));
            JsonObject item = new JsonObject();
            item.addProperty("userId", child.id);
            item.addProperty("lekeId", child.id);
            item.addProperty("userName", child.userName);
            item.addProperty("status", 1);
            item.addProperty("role", STUDENT);
            item.addProperty("schoolId", ApiServer.SCHOOL_ID);
            item.addProperty("schoolName", ApiServer.SCHOOL_NAME);
            item.addProperty("classId", studentClass.getOrDefault(child.id, 0L));
            item.addProperty("className", classes.get(studentClass.getOrDefault(child.id, 0L)));
            childList.add(item);
        }
        info.add("childrenList", childList);
        JsonArray parentList = new JsonArray();
        for (long parentId : parents(user.id)) {
            UserStore.User parent = users.find(String.valueOf(parentId));
            JsonObject item = new JsonObject();
            item.addProperty("userId", parent.id);
            item.addProperty("lekeId", parent.id);
            item.addProperty("userName", parent.userName);
            item.addProperty("role", PARENT);
            item.addProperty("status", 1);
            parentList.add(item);
        }
        info.add("parentList", parentList);
        JsonObject datas = new JsonObject();
        datas.add("info", info);
        return datas;
    }

    /** Sets a new password when the old one matches (as typed or as its MD5); false otherwise. */
    boolean changePassword(long userId, String oldPassword, String newPassword) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (user == null || !user.passwordMatches(oldPassword) || newPassword == null || newPassword.isEmpty()) {
            return false;
        }
        users.add(new UserStore.User(user.id, user.loginName, user.userName, newPassword, user.phone, user.roleId, user.roleName));
        return true;
    }

    /** {@code findStudentParentChatRule}: the ids of the user's (or the user's children's) classes under a chat time limit. */
    JsonArray chatRule(long userId) {
        JsonArray ids = new JsonArray();
        for (long classId : limitedClasses) {
            boolean mine = Long.valueOf(classId).equals(studentClass.get(userId));
            for (long childId : children.getOrDefault(userId, java.util.Collections.<Long>emptySet())) {
                mine |= Long.valueOf(classId).equals(studentClass.get(childId));
            }
            if (mine) {
                ids.add(classId);
            }
        }
        return ids;
    }

    /**
     * {@code user.findScheduleForUser}: the day's lessons by the role asked for, datas
     * {@code {studentScheduleList}}, {@code {teacherScheduleList}} or {@code {parentScheduleList: {date, childrenLessonList}}}.
     */
    JsonObject schedule(long userId, long roleId, long date) {
        JsonObject datas = new JsonObject();
        if (roleId == PARENT) {
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            JsonArray childLessons = new JsonArray();
            for (long childId : children.getOrDefault(userId, java.util.Collections.<Long>emptySet())) {
                JsonObject child = day(childId, STUDENT, date);
                child.addProperty("userId", childId);
                child.addProperty("userName", users.find(String.valueOf(childId)).userName);
                childLessons.add(child);
            }
            day.add("childrenLessonList", childLessons);
            datas.add("parentScheduleList", day);
        } else {
            datas.add(roleId == STUDENT ? "studentScheduleList" : "teacherScheduleList", day(userId, roleId, date));
        }
        return datas;
    }

    /** One user's lessons on the day of {@code date}, split into morning, afternoon and evening. */
    private JsonObject day(long userId, long roleId, long date) {
        ZoneId zone = ZONE;
        LocalDate day = Instant.ofEpochMilli(date).atZone(zone).toLocalDate();
        long midnight = day.atStartOfDay(zone).toInstant().toEpochMilli();
        JsonArray[] parts = {new JsonArray(), new JsonArray(), new JsonArray()};
        lessons.stream().sorted((a, b) -> a.from - b.from).forEach(lesson -> {
            boolean mine = roleId == STUDENT ? Long.valueOf(lesson.classId).equals(studentClass.get(userId)) : lesson.teacherId == userId;
            if (mine && lesson.weekday == day.getDayOfWeek().getValue()) {
                JsonObject item = new JsonObject();
                item.addProperty("subjectName", lesson.subjectName);
                item.addProperty("startTime", midnight + lesson.from * 60_000L);
                item.addProperty("endTime", midnight + lesson.to * 60_000L);
                item.addProperty("teacherName", users.find(String.valueOf(lesson.teacherId)).userName);
                item.addProperty("className", classes.get(lesson.classId));
                item.addProperty("classId", lesson.classId);
                parts[lesson.from < 12 * 60 ? 0 : lesson.from < 18 * 60 ? 1 : 2].add(item);
            }
        });
        JsonObject answer = new JsonObject();
        answer.addProperty("date", date);
        answer.add("morningLessonList", parts[0]);
        answer.add("afternoonLessonList", parts[1]);
        answer.add("eveningLessonList", parts[2]);
        return answer;
    }

    private Set<Long> taughtClasses(long teacherId) {
        Set<Long> taught = new java.util.TreeSet<>();
        for (Lesson lesson : lessons) {
            if (lesson.teacherId == teacherId) {
                taught.add(lesson.classId);
            }
        }
        return taught;
    }

    private Set<Long> parents(long childId) {
        Set<Long> parents = new java.util.TreeSet<>();
        children.forEach((parent, kids) -> {
            if (kids.contains(childId)) {
                parents.add(parent);
            }
        });
        return parents;
    }

    private JsonObject userClass(long classId) {
        JsonObject item = new JsonObject();
        item.addProperty("classId", classId);
        item.addProperty("className", classes.get(classId));
        item.addProperty("status", 1);
        item.addProperty("classType", 1);
        return item;
    }
}
