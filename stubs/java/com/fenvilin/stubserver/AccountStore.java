// Stand-in server data (the app's servers cannot be had): the account side the stub API server holds (roles, classes, subjects, children and parents, timetables, chat rules).
package com.fenvilin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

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
    static final String[] ROLE_NAMES = {"学生", "老师", "家长"};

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
    /** The classes each teacher leads, by teacher id. */
    final Map<Long, List<Long>> classLeader = new ConcurrentHashMap<>();
    /** Subject names each teacher teaches. */
    final Map<Long, List<String>> subjects = new ConcurrentHashMap<>();
    /** Child ids of each parent. */
    final Map<Long, Set<Long>> children = new ConcurrentHashMap<>();
    /** How a parent is related to a child ("parent:child"): 1 father, 2 mother, 8 other. */
    final Map<String, Integer> relations = new ConcurrentHashMap<>();
    /** Classes whose students and parents may chat only within the class leader's time limits. */
    final Set<Long> limitedClasses = ConcurrentHashMap.newKeySet();
    final List<Lesson> lessons = new CopyOnWriteArrayList<>();
    /** The e-mail address each user verified. */
    final Map<Long, String> emails = new ConcurrentHashMap<>();
    /** Each user's security questions: {id, question, answer}. */
    final Map<Long, List<String[]>> questions = new ConcurrentHashMap<>();
    /** The codes issued: image codes by session id ("sId"), SMS codes by phone number. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new SecureRandom();
    private volatile String lastCode;
    /** The roles a user holds when more than the current one ({@link UserStore.User#roleId}), which switching chooses among. */
    final Map<Long, List<Long>> heldRoles = new ConcurrentHashMap<>();
    /** Invitation codes: a class's code (its id) lets its students register, the school's code (0) its staff and parents. */
    final Map<String, Long> invitations = new ConcurrentHashMap<>();
    /** The school's departments by id, which a new member of staff chooses from. */
    final Map<Integer, String> departments = new ConcurrentHashMap<>();
    /** The department each member of staff registered in. */
    final Map<Long, String> userDepartments = new ConcurrentHashMap<>();
    /** The security questions a new student chooses from. */
    static final String[] REGISTER_QUESTIONS = {"你就读的小学叫什么？", "你最喜欢的科目？", "你的出生地是哪里？", "你最好的朋友叫什么？", "你的班主任姓什么？"};
    /** The messages each user stored as favorites ({@code CollectEntity}), newest first. */
    final Map<Long, List<JsonObject>> favorites = new ConcurrentHashMap<>();
    /** Each user's application awaiting the school's check ({@code ApplyInfo}: schoolName, depName, roleNames), one at a time. */
    public final Map<Long, JsonObject> applications = new ConcurrentHashMap<>();

    /** Each school's chat level ({@code RestrictInfo.restrictId}; 100: on the permission whitelist). */
    final Map<Long, Integer> chatLevels = new ConcurrentHashMap<>();

    public AccountStore(UserStore users) {
        this.users = users;
        // the level the app takes when a notice names none
        chatLevels.put(ApiServer.SCHOOL_ID, 99);
        users.add(new UserStore.User(10003, "parent", "演示家长", "pare1234", "13800000003", PARENT, "家长"));
        classes.put(201L, "一年级1班");
        classes.put(202L, "一年级2班");
        studentClass.put(10002L, 201L);
        classLeader.put(10001L, new CopyOnWriteArrayList<>(new Long[]{201L, 202L}));
        subjects.put(10001L, new CopyOnWriteArrayList<>(new String[]{"语文", "数学"}));
        children.put(10003L, ConcurrentHashMap.newKeySet());
        children.get(10003L).add(10002L);
        relations.put("10003:10002", 1);
        emails.put(10002L, "student@school.example");
        questions.put(10002L, new CopyOnWriteArrayList<>(Arrays.asList(
                new String[]{"1", "你就读的小学叫什么？", "实验小学"}, new String[]{"2", "你最喜欢的科目？", "数学"})));
        users.add(new UserStore.User(10004, "student2", "演示学生二", "stud5678", "13800000004", STUDENT, "学生"));
        studentClass.put(10004L, 202L);
        favorites.put(10001L, new CopyOnWriteArrayList<>());
        favorites.get(10001L).add(favorite(1, 10002, "演示学生", 1, "明天交作业"));
        favorites.get(10001L).add(favorite(2, 10001, "演示老师", 1, "下午三点开会"));
        users.add(new UserStore.User(10005, "teacher2", "赵老师", "teac1234", "13800000005", TEACHER, "老师"));
        heldRoles.put(10005L, new CopyOnWriteArrayList<>(new Long[]{TEACHER, PARENT}));
        children.put(10005L, ConcurrentHashMap.newKeySet());
        children.get(10005L).add(10002L);
        // a parent of two children (in no class), and a parent with none
        users.add(new UserStore.User(10191, "parent2", "林家长", "pare5678", "13800000191", PARENT, "家长"));
        users.add(new UserStore.User(10192, "child1", "林小雨", "chil1234", "13800000192", STUDENT, "学生"));
        users.add(new UserStore.User(10193, "child2", "林小风", "chil5678", "13800000193", STUDENT, "学生"));
        children.put(10191L, ConcurrentHashMap.newKeySet());
        children.get(10191L).addAll(Arrays.asList(10192L, 10193L));
        users.add(new UserStore.User(10194, "parent3", "周家长", "pare9012", "13800000194", PARENT, "家长"));
        invitations.put("CLS201", 201L);
        invitations.put("SCH001", 0L);
        departments.put(1, "教务处");
        departments.put(2, "一年级组");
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
        JsonObject info = ApiServer.baseInfo(user);
        info.addProperty("phone", user.phone);
        info.addProperty("email", emails.get(user.id));
        info.add("nowRoleSchoolList", roles(userId).get("nowRoleSchoolList"));
        JsonArray studentClasses = new JsonArray();
        if (studentClass.containsKey(user.id)) {
            studentClasses.add(userClass(studentClass.get(user.id)));
        }
        info.add("studentClassList", studentClasses);
        JsonArray managed = new JsonArray();
        for (long classId : classLeader.getOrDefault(user.id, Collections.<Long>emptyList())) {
            managed.add(userClass(classId));
        }
        info.add("manageClassList", managed);
        JsonArray taught = new JsonArray();
        JsonArray subjectList = new JsonArray();
        for (long classId : taughtClasses(user.id)) {
            taught.add(userClass(classId));
        }
        int subjectId = 0;
        for (String name : subjects.getOrDefault(user.id, Collections.<String>emptyList())) {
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
        for (long childId : children.getOrDefault(user.id, Collections.<Long>emptySet())) {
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

    private JsonObject favorite(int id, long fromId, String fromName, int type, String content) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(id));
        item.addProperty("key", "fav" + id);
        item.addProperty("fromId", fromId);
        item.addProperty("fromName", fromName);
        item.addProperty("timestamp", System.currentTimeMillis() / 1000 - id * 60L);
        item.addProperty("type", type);
        item.addProperty("content", content);
        item.addProperty("isDeleted", false);
        return item;
    }

    /** {@code notice.findStroeMessage {curPage, pageSize}}: datas {@code {page: {dataList}}}, one page of the user's favorites. */
    JsonObject favoritePage(long userId, int curPage, int pageSize) {
        List<JsonObject> all = favorites.getOrDefault(userId, Collections.<JsonObject>emptyList());
        JsonArray dataList = new JsonArray();
        for (int i = Math.max(curPage - 1, 0) * pageSize; i < all.size() && i < Math.max(curPage, 1) * pageSize; i++) {
            dataList.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("dataList", dataList);
        JsonObject datas = new JsonObject();
        datas.add("page", page);
        return datas;
    }

    /** The name of a role (STUDENT, TEACHER, PARENT). */
    static String roleName(long roleId) {
        return ROLE_NAMES[(int) (roleId - STUDENT)];
    }

    /** The roles the user holds: those listed in {@link #heldRoles}, else the current one. */
    private List<Long> held(UserStore.User user) {
        return user == null ? Collections.<Long>emptyList()
                : heldRoles.getOrDefault(user.id, Collections.singletonList(user.roleId));
    }

    /** {@code user.nowRoleSchools_and_expectRoles {userId}}: the roles held in the school and those the user may apply for. */
    JsonObject roles(long userId) {
        UserStore.User user = users.find(String.valueOf(userId));
        JsonArray now = new JsonArray();
        JsonArray expect = new JsonArray();
        for (long roleId = STUDENT; roleId <= PARENT; roleId++) {
            JsonObject role = new JsonObject();
            role.addProperty("id", roleId);
            role.addProperty("name", roleName(roleId));
            role.addProperty("userId", userId);
            role.addProperty("roleId", roleId);
            role.addProperty("roleName", roleName(roleId));
            role.addProperty("schoolId", ApiServer.SCHOOL_ID);
            role.addProperty("schoolName", ApiServer.SCHOOL_NAME);
            // 1: opened on asking; 2: opened once the school has checked the application (see applyRole)
            role.addProperty("status", roleId == TEACHER ? 2 : 1);
            (held(user).contains(roleId) ? now : expect).add(role);
        }
        JsonObject datas = new JsonObject();
        datas.add("nowRoleSchoolList", now);
        datas.add("expectRoleList", expect);
        return datas;
    }

    /** {@code tutor.updateMChangeRole {userId, roleId, schoolId}}: one of the roles held becomes the current one, the next login's; false otherwise. */
    boolean changeRole(long userId, long roleId) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (!held(user).contains(roleId)) {
            return false;
        }
        users.add(new UserStore.User(user.id, user.loginName, user.userName, user.password, user.phone, roleId, roleName(roleId)));
        return true;
    }

    /** {@code tutor.user_apply_info {userId, schoolId}}: datas {@code {now: ApplyInfo}}, the user's place in the school. */
    JsonObject applyInfo(long userId) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (user == null) {
            return null;
        }
        JsonObject now = new JsonObject();
        now.addProperty("schoolName", ApiServer.SCHOOL_NAME);
        now.addProperty("depName", userDepartments.containsKey(userId) ? userDepartments.get(userId)
                : classes.get(studentClass.getOrDefault(userId, classLeader.containsKey(userId) ? classLeader.get(userId).get(0) : 0L)));
        now.addProperty("roleNames", user.roleName);
        now.addProperty("allowedToModified", true);
        JsonObject datas = new JsonObject();
        datas.add("now", now);
        if (applications.containsKey(userId)) {
            datas.add("apply", applications.get(userId));
        }
        return datas;
    }

    private JsonObject application(long roleId, String depName) {
        JsonObject apply = new JsonObject();
        apply.addProperty("schoolName", ApiServer.SCHOOL_NAME);
        apply.addProperty("depName", depName);
        apply.addProperty("roleNames", roleName(roleId));
        apply.addProperty("allowedToModified", true);
        return apply;
    }

    /**
     * {@code tutor.user_apply_dredgeRole {userId, roleId}}: a student's or parent's role opens at
     * once, a teacher's awaits the school's check as the user's application; false for a role held
     * or unknown.
     */
    boolean applyRole(long userId, long roleId) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (user == null || roleId < STUDENT || roleId > PARENT || held(user).contains(roleId)) {
            return false;
        }
        if (roleId == TEACHER) {
            applications.put(userId, application(roleId, null));
        } else {
            List<Long> roles = new CopyOnWriteArrayList<>(held(user));
            roles.add(roleId);
            heldRoles.put(userId, roles);
        }
        return true;
    }

    /**
     * {@code tutor.user_apply_invitationCode {invitationCode, roleId, departmentName, userId}}: the
     * user asks to join the code's class (or the school's department) in that role, awaiting the
     * school's check; false for a wrong code or department.
     */
    boolean applyByInvitation(long userId, String code, long roleId, String departmentName) {
        Long classId = code == null ? null : invitations.get(code);
        if (classId == null || users.find(String.valueOf(userId)) == null || roleId < STUDENT || roleId > PARENT
                || classId == 0 && !departments.containsValue(String.valueOf(departmentName))) {
            return false;
        }
        applications.put(userId, application(roleId, classId > 0 ? classes.get(classId) : departmentName));
        return true;
    }

    /** {@code user.getMyChild}: the user's children ({@code RelatedChild}). */
    JsonArray myChildren(long parentId) {
        JsonArray list = new JsonArray();
        for (long childId : children.getOrDefault(parentId, Collections.<Long>emptySet())) {
            list.add(relatedChild(users.find(String.valueOf(childId))));
        }
        return list;
    }

    /** {@code user.getMyParent}: the user's parents ({@code RelatedParent}) with their relation. */
    JsonArray myParents(long childId) {
        JsonArray list = new JsonArray();
        for (long parentId : parents(childId)) {
            UserStore.User parent = users.find(String.valueOf(parentId));
            JsonObject item = new JsonObject();
            item.addProperty("lekeId", parent.loginName);
            item.addProperty("userName", parent.userName);
            item.addProperty("sex", "0");
            item.addProperty("relation", relations.getOrDefault(parentId + ":" + childId, 8));
            list.add(item);
        }
        return list;
    }

    /** The student with this account and password (checkChild, relateChild), else null. */
    UserStore.User student(String loginName, String password) {
        UserStore.User child = users.find(loginName);
        return child != null && child.roleId == STUDENT && child.passwordMatches(password) ? child : null;
    }

    JsonObject relatedChild(UserStore.User child) {
        JsonObject item = new JsonObject();
        item.addProperty("userId", child.id);
        item.addProperty("lekeId", child.loginName);
        item.addProperty("userName", child.userName);
        item.addProperty("sex", 0);
        item.addProperty("schoolName", ApiServer.SCHOOL_NAME);
        item.addProperty("className", classes.get(studentClass.getOrDefault(child.id, 0L)));
        return item;
    }

    /** {@code user.relateChild {sId, type, loginName, password}}: binds the child, whose account and password are checked again. */
    boolean relate(long parentId, long childId, int type, String loginName, String password) {
        UserStore.User child = student(loginName, password);
        if (child == null || child.id != childId) {
            return false;
        }
        children.computeIfAbsent(parentId, id -> ConcurrentHashMap.newKeySet()).add(childId);
        relations.put(parentId + ":" + childId, type);
        return true;
    }

    /** {@code user.cancelRelateChild {sId}}. */
    void unrelate(long parentId, long childId) {
        children.getOrDefault(parentId, Collections.<Long>emptySet()).remove(childId);
        relations.remove(parentId + ":" + childId);
    }

    /** {@code user.findClassLeadChatRule {createdBy}}: datas {@code {classList: [{classId, className, status}]}}, the leader's classes, status 1 when limited. */
    JsonObject leaderChatRule(long teacherId) {
        JsonArray list = new JsonArray();
        for (long classId : classLeader.getOrDefault(teacherId, Collections.<Long>emptyList())) {
            JsonObject item = new JsonObject();
            item.addProperty("classId", classId);
            item.addProperty("className", classes.get(classId));
            item.addProperty("status", limitedClasses.contains(classId) ? 1 : 0);
            list.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("classList", list);
        return datas;
    }

    /** {@code user.updateStudentParentChatRule {classList: [{classId}]}}: of the leader's classes, those listed are limited, the others not. */
    void updateChatRule(long teacherId, JsonArray limited) {
        for (long classId : classLeader.getOrDefault(teacherId, Collections.<Long>emptyList())) {
            limitedClasses.remove(classId);
        }
        for (JsonElement item : limited) {
            long classId = item.getAsJsonObject().get("classId").getAsLong();
            if (classLeader.getOrDefault(teacherId, Collections.<Long>emptyList()).contains(classId)) {
                limitedClasses.add(classId);
            }
        }
    }

    /** A new 4-digit code, kept under this key (an image's session id, a phone number) until used. */
    String issueCode(String key) {
        lastCode = String.format("%04d", random.nextInt(10000));
        codes.put(key, lastCode);
        return lastCode;
    }

    /** The code issued last (what a user reads off the image or the SMS). */
    public String lastCode() {
        return lastCode;
    }

    /** Checks a code issued under this key; a used code is gone. */
    boolean useCode(String key, String code) {
        return key != null && code != null && codes.remove(key, code);
    }

    /** {@code user.getRegPhoto {sId}}: a PNG showing a new image code for that session. */
    byte[] regPhoto(String sId) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.setColor(Color.BLACK);
        graphics.drawString(issueCode(sId), 20, 20);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** {@code user.register {phone, imgCode, sId}}: the image code checked, an SMS code sent to a phone not yet registered; the error, else null. */
    String sendRegisterSms(String phone, String imgCode, String sId) {
        if (!useCode(sId, imgCode)) {
            return "图片验证码错误";
        }
        for (UserStore.User user : users.all()) {
            if (user.phone.equals(phone)) {
                return "该手机号已注册";
            }
        }
        issueCode(phone);
        return null;
    }

    /** {@code tutor.register_defult_phone {userName, password, phone, code}}: the account, named by its phone, once the SMS code matches; else null. */
    UserStore.User registerByPhone(String userName, String password, String phone, String code, long roleId) {
        if (userName == null || password == null || !useCode(phone, code)) {
            return null;
        }
        UserStore.User user = new UserStore.User(newUserId(), phone, userName, password, phone, roleId, roleName(roleId));
        users.add(user);
        return user;
    }

    /**
     * {@code user.registerByInvitationCode {invitationCode, imgCode, sId}}: the image code checked,
     * then datas {@code RegisterInvitationInfo}: a class's code (type 2) names the class and the
     * security questions to choose from, the school's code (type 1) its departments and the roles
     * to register in; the error as a string, else the answer.
     */
    Object invitation(String code, String imgCode, String sId) {
        if (!useCode(sId, imgCode)) {
            return "图片验证码错误";
        }
        Long classId = code == null ? null : invitations.get(code);
        if (classId == null) {
            return "邀请码错误";
        }
        JsonObject info = new JsonObject();
        info.addProperty("invitationType", classId > 0 ? 2 : 1);
        info.addProperty("schoolName", ApiServer.SCHOOL_NAME);
        if (classId > 0) {
            info.addProperty("className", classes.get(classId));
            JsonArray questionList = new JsonArray();
            for (String question : REGISTER_QUESTIONS) {
                questionList.add(question);
            }
            info.add("questions", questionList);
            return info;
        }
        JsonArray depList = new JsonArray();
        departments.forEach((id, name) -> {
            JsonObject department = new JsonObject();
            department.addProperty("id", id);
            department.addProperty("keyId", id);
            department.addProperty("name", name);
            department.addProperty("pId", 0);
            department.addProperty("sort", id);
            depList.add(department);
        });
        info.add("depList", depList);
        // the profile's school screen reads them under an empty name
        info.add("", depList);
        JsonArray roleList = roles(0).getAsJsonArray("expectRoleList");
        roleList.remove(0);
        info.add("roleList", roleList);
        return info;
    }

    /** {@code user.registerStudent {invitationCode, userName, password, question, answer}}: a student of the code's class, whose account is its id; else null. */
    UserStore.User registerStudent(String code, String userName, String password, String question, String answer) {
        Long classId = code == null ? null : invitations.get(code);
        if (classId == null || classId == 0 || userName == null || password == null || question == null || answer == null) {
            return null;
        }
        long id = newUserId();
        UserStore.User user = new UserStore.User(id, String.valueOf(id), userName, password, "", STUDENT, "学生");
        users.add(user);
        studentClass.put(id, classId);
        questions.put(id, new CopyOnWriteArrayList<>(Collections.singletonList(new String[]{"1", question, answer})));
        return user;
    }

    /**
     * {@code tutor.register_school_phone {invitationCode, userName, password, phone, code,
     * departmentName, departmentId, roleId}}: a member of the school's staff or a parent, named by
     * the phone, in the department chosen; else null.
     */
    UserStore.User registerStaff(String code, String userName, String password, String phone, String smsCode, int departmentId, long roleId) {
        if (!Long.valueOf(0).equals(invitations.get(String.valueOf(code))) || !departments.containsKey(departmentId) || (roleId != TEACHER && roleId != PARENT)) {
            return null;
        }
        UserStore.User user = registerByPhone(userName, password, phone, smsCode, roleId);
        if (user != null) {
            userDepartments.put(user.id, departments.get(departmentId));
        }
        return user;
    }

    private long newUserId() {
        long id = 10001;
        while (users.find(String.valueOf(id)) != null) {
            id++;
        }
        return id;
    }

    /** {@code tutor.user_security_verify_sendPhoneValidateCode {type, phone, sid, imgCode}}: an SMS code to the account's phone (type 2: to a new phone); the error, else null. */
    String sendRecoverySms(int type, String phone, String sid, String imgCode) {
        if (!useCode(sid, imgCode)) {
            return "图片验证码错误";
        }
        // type 2: a new phone to bind, which no account may hold yet
        if (type == 2 ? byPhone(phone) != null : byPhone(phone) == null) {
            return type == 2 ? "该手机号已绑定其他账号" : "该手机号未绑定账号";
        }
        issueCode(phone);
        return null;
    }

    /** {@code tutor.user_security_verify_checkPhoneValidateCode {phone, code}}: datas {@code {key, lekeId}}, the key that lets the password be reset; else null. */
    JsonObject recoveryKey(UserStore.User user, boolean verified) {
        if (user == null || !verified) {
            return null;
        }
        JsonObject datas = new JsonObject();
        datas.addProperty("key", UUID.randomUUID().toString());
        codes.put("reset:" + user.loginName, datas.get("key").getAsString());
        datas.addProperty("lekeId", user.loginName);
        return datas;
    }

    /** {@code tutor.user_security_verify_sendUserPassQuestion {lekeId}}: datas {@code {questionList: [{questionId, question}]}}, none for an unknown account. */
    JsonObject questionList(String loginName) {
        UserStore.User user = users.find(loginName);
        JsonArray list = new JsonArray();
        for (String[] question : user == null ? Collections.<String[]>emptyList() : questions.getOrDefault(user.id, Collections.<String[]>emptyList())) {
            JsonObject item = new JsonObject();
            item.addProperty("questionId", Long.parseLong(question[0]));
            item.addProperty("question", question[1]);
            list.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("questionList", list);
        return datas;
    }

    /** Whether this is the answer to the user's question. */
    boolean answers(UserStore.User user, long questionId, String answer) {
        for (String[] question : user == null ? Collections.<String[]>emptyList() : questions.getOrDefault(user.id, Collections.<String[]>emptyList())) {
            if (Long.parseLong(question[0]) == questionId && question[2].equals(answer)) {
                return true;
            }
        }
        return false;
    }

    /** The user whose verified e-mail address this is, else null. */
    UserStore.User byEmail(String email) {
        for (Map.Entry<Long, String> entry : emails.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(String.valueOf(email))) {
                return users.find(String.valueOf(entry.getKey()));
            }
        }
        return null;
    }

    /** {@code user.comfirmBindPhone {userId, authCode, phone}}: the new phone, once its SMS code matches. */
    boolean bindPhone(long userId, String phone, String code) {
        UserStore.User user = users.find(String.valueOf(userId));
        if (user == null || !useCode(phone, code)) {
            return false;
        }
        setPhone(user, phone);
        return true;
    }

    /** The user's phone ("" for none, as {@code tutor.user_security_unbind_phone} leaves it). */
    void setPhone(UserStore.User user, String phone) {
        users.add(new UserStore.User(user.id, user.loginName, user.userName, user.password, phone, user.roleId, user.roleName));
    }

    UserStore.User byPhone(String phone) {
        for (UserStore.User user : users.all()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** {@code tutor.user_security_reset_password {key, password, confirm}}: the new password, once, for the key; false otherwise. */
    boolean resetPassword(String key, String password, String confirm) {
        for (UserStore.User user : users.all()) {
            if (password != null && password.equals(confirm) && useCode("reset:" + user.loginName, key)) {
                users.add(new UserStore.User(user.id, user.loginName, user.userName, password, user.phone, user.roleId, user.roleName));
                return true;
            }
        }
        return false;
    }

    /** {@code checkWhiteList {schoolIds, terminalId}}: the highest chat level of the schools named, none when none is known. */
    JsonObject chatLevel(JsonArray schoolIds) {
        JsonObject info = new JsonObject();
        for (JsonElement id : schoolIds) {
            Integer level = chatLevels.get(id.getAsLong());
            if (level != null && (!info.has("restrictId") || level > info.get("restrictId").getAsInt())) {
                info.addProperty("restrictId", level);
            }
        }
        return info;
    }

    /** {@code findStudentParentChatRule}: the ids of the user's (or the user's children's) classes under a chat time limit. */
    JsonArray chatRule(long userId) {
        JsonArray ids = new JsonArray();
        for (long classId : limitedClasses) {
            boolean mine = Long.valueOf(classId).equals(studentClass.get(userId));
            for (long childId : children.getOrDefault(userId, Collections.<Long>emptySet())) {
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
            for (long childId : children.getOrDefault(userId, Collections.<Long>emptySet())) {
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

    /**
     * {@code user.findClassByUser_new {userId, type}}: datas {@code {classSet: [{classId, className, roles}]}}, the classes the
     * user leads (type 1), teaches, is in or has a child in (type 2), or all of these (type 0); roles name the class's
     * contact tabs (teachers, students, parents).
     */
    JsonObject userClasses(long userId, long type) {
        Set<Long> mine = new TreeSet<>();
        if (type != 1) {
            mine.addAll(taughtClasses(userId));
            Set<Long> members = new HashSet<>(children.getOrDefault(userId, Collections.<Long>emptySet()));
            members.add(userId);
            for (long member : members) {
                if (studentClass.containsKey(member)) {
                    mine.add(studentClass.get(member));
                }
            }
        }
        if (type != 2) {
            mine.addAll(classLeader.getOrDefault(userId, Collections.<Long>emptyList()));
        }
        JsonArray list = new JsonArray();
        for (long classId : mine) {
            JsonObject item = userClass(classId);
            item.add("roles", new Gson().toJsonTree(new long[]{TEACHER, STUDENT, PARENT}));
            list.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("classSet", list);
        return datas;
    }

    /** {@code user.find_userBaseInfoListByClassId {classId, roleId, page, pageSize}}: datas {@code {list}}, a page of the class's teachers, students or parents. */
    JsonObject classMembers(long classId, long roleId, int page, int pageSize) {
        Set<Long> ids = new TreeSet<>();
        studentClass.forEach((student, inClass) -> {
            if (inClass == classId) {
                ids.addAll(roleId == STUDENT ? Collections.singleton(student) : roleId == PARENT ? parents(student) : Collections.<Long>emptySet());
            }
        });
        classLeader.forEach((teacher, led) -> {
            if (roleId == TEACHER && led.contains(classId)) {
                ids.add(teacher);
            }
        });
        for (Lesson lesson : lessons) {
            if (roleId == TEACHER && lesson.classId == classId) {
                ids.add(lesson.teacherId);
            }
        }
        JsonArray list = new JsonArray();
        ids.stream().skip((long) page * pageSize).limit(pageSize).forEach(id -> list.add(ApiServer.baseInfo(users.find(String.valueOf(id)))));
        JsonObject datas = new JsonObject();
        datas.add("list", list);
        return datas;
    }

    private Set<Long> taughtClasses(long teacherId) {
        Set<Long> taught = new TreeSet<>();
        for (Lesson lesson : lessons) {
            if (lesson.teacherId == teacherId) {
                taught.add(lesson.classId);
            }
        }
        return taught;
    }

    private Set<Long> parents(long childId) {
        Set<Long> parents = new TreeSet<>();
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
