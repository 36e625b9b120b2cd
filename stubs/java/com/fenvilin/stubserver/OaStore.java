// Stand-in server data (the app's servers cannot be had): the OA members, the approval-form templates and the office's attendance rule the stub API server holds.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OaStore {

    /** A user's place in an organisation's department. */
    public static class Member {
        final long lekeUserId;
        final String userId;
        final String name;
        final long orgId;
        final long dptId;
        final String dptName;
        final boolean director;

        public Member(long lekeUserId, String userId, String name, long orgId, long dptId, String dptName, boolean director) {
            this.lekeUserId = lekeUserId;
            this.userId = userId;
            this.name = name;
            this.orgId = orgId;
            this.dptId = dptId;
            this.dptName = dptName;
            this.director = director;
        }
    }

    /** A form template of an organisation, within a group. */
    public static class Template {
        final long orgId;
        final int groupId;
        final String groupName;
        final int templateId;
        final String templateName;

        public Template(long orgId, int groupId, String groupName, int templateId, String templateName) {
            this.orgId = orgId;
            this.groupId = groupId;
            this.groupName = groupName;
            this.templateId = templateId;
            this.templateName = templateName;
        }
    }

    private final List<Member> members = new CopyOnWriteArrayList<>();
    private final List<Template> templates = new CopyOnWriteArrayList<>();

    public OaStore() {
        // the sample teacher (UserStore "demo", id 10001) in the sample school's office
        members.add(new Member(10001, "30001", "演示老师", ApiServer.SCHOOL_ID, 11, "教务处", true));
        templates.add(new Template(ApiServer.SCHOOL_ID, 1, "人事", 101, "请假"));
        templates.add(new Template(ApiServer.SCHOOL_ID, 1, "人事", 102, "出差"));
        templates.add(new Template(ApiServer.SCHOOL_ID, 2, "财务", 201, "报销"));
    }

    /** {@code signin/queryUserInfoByUserId}: the member's OA info, or null when the user is in no organisation. */
    JsonObject userInfo(long lekeUserId) {
        for (Member member : members) {
            if (member.lekeUserId == lekeUserId) {
                JsonObject info = new JsonObject();
                info.addProperty("name", member.name);
                info.addProperty("orgId", member.orgId);
                info.addProperty("dptId", member.dptId);
                info.addProperty("dptName", member.dptName);
                info.addProperty("director", member.director ? 1 : 0);
                info.addProperty("userId", member.userId);
                info.addProperty("lekeUserId", member.lekeUserId);
                JsonArray dptList = new JsonArray();
                JsonObject dpt = new JsonObject();
                dpt.addProperty("id", member.dptId);
                dpt.addProperty("name", member.dptName);
                dpt.addProperty("parentId", 0);
                dptList.add(dpt);
                info.add("dptList", dptList);
                return info;
            }
        }
        return null;
    }

    /** {@code addressbook/queryMyOrgAddressBook}: the organisation with its departments ({@code OrgInfo}); isManager when the user directs one. */
    JsonObject addressBook(long orgId, long lekeUserId) {
        JsonObject org = new JsonObject();
        org.addProperty("orgId", orgId);
        org.addProperty("orgName", ApiServer.SCHOOL_NAME);
        int manager = 0;
        JsonArray dptList = new JsonArray();
        java.util.Set<Long> listed = new java.util.HashSet<>();
        for (Member member : members) {
            if (member.orgId != orgId) {
                continue;
            }
            manager |= member.lekeUserId == lekeUserId && member.director ? 1 : 0;
            if (listed.add(member.dptId)) {
                JsonObject dpt = new JsonObject();
                dpt.addProperty("orgId", orgId);
                dpt.addProperty("dptId", member.dptId);
                dpt.addProperty("dptName", member.dptName);
                dpt.addProperty("dptPath", "/" + member.dptId);
                dpt.addProperty("parentId", 0);
                dpt.addProperty("director", member.director ? 1 : 0);
                dptList.add(dpt);
            }
        }
        org.addProperty("isManager", manager);
        org.add("dptList", dptList);
        return org;
    }

    /** {@code userapply/getUserFormList}: the organisation's templates, grouped in the order first met. */
    JsonArray formList(long orgId) {
        JsonArray groups = new JsonArray();
        for (Template template : templates) {
            if (template.orgId != orgId) {
                continue;
            }
            JsonObject group = null;
            for (com.google.gson.JsonElement g : groups) {
                if (g.getAsJsonObject().get("groupId").getAsInt() == template.groupId) {
                    group = g.getAsJsonObject();
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("groupId", template.groupId);
                group.addProperty("groupName", template.groupName);
                group.add("formList", new JsonArray());
                groups.add(group);
            }
            JsonObject form = new JsonObject();
            form.addProperty("templateId", template.templateId);
            form.addProperty("templateName", template.templateName);
            form.addProperty("logoUrl", "");
            group.getAsJsonArray("formList").add(form);
        }
        return groups;
    }

    /** The attendance calls ({@code attendanceforpwd/...}); null for a path this store does not answer. */
    JsonObject office(String path, java.util.Map<String, String> params) {
        if (path.endsWith("/queryAttendanceGroupShifts.htm")) {
            return userInfo(Long.parseLong(params.get("lekeUserId"))) == null ? ApiServer.failure("1", "未绑定OA") : ApiServer.success(attendance());
        }
        return null;
    }

    /**
     * {@code queryAttendanceGroupShifts}: the office's rule for today (on duty 09:00, off duty 17:00, signing
     * from 07:00 and until 23:59, within 500 m of the office); no signs are kept yet.
     */
    JsonObject attendance() {
        JsonObject rule = new JsonObject();
        rule.addProperty("attendanceType", 1);
        rule.addProperty("dayType", 1);
        JsonArray places = new JsonArray();
        JsonObject place = new JsonObject();
        place.addProperty("effectiveRadius", 500);
        place.addProperty("latitude", "30.27");
        place.addProperty("longitude", "120.15");
        places.add(place);
        rule.add("placeList", places);
        JsonObject shifts = new JsonObject();
        JsonArray times = new JsonArray();
        times.add(shiftTime(9, 7, 12, 1));
        times.add(shiftTime(17, 12, 24, 2));
        shifts.add("attendanceTimeList", times);
        rule.add("shifts", shifts);
        rule.add("signList", new JsonArray());
        return rule;
    }

    private static JsonObject shiftTime(int hour, int fromHour, int toHour, int type) {
        JsonObject time = new JsonObject();
        time.addProperty("time", todayAt(hour));
        time.addProperty("timeFrom", todayAt(fromHour));
        time.addProperty("timeTo", todayAt(toHour) - 60000);
        time.addProperty("type", type);
        return time;
    }

    private static long todayAt(int hour) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() + hour * 3600000L;
    }

    /** {@code /api/w/getClassInfo.htm} (the monitor): the classes the user teaches, each with its two cameras, front and back. */
    JsonArray monitorClasses(AccountStore accounts, long userId) {
        java.util.Set<Long> taught = new java.util.TreeSet<>();
        for (AccountStore.Lesson lesson : accounts.lessons) {
            if (lesson.teacherId == userId) {
                taught.add(lesson.classId);
            }
        }
        JsonArray list = new JsonArray();
        for (long classId : taught) {
            JsonArray cameras = new JsonArray();
            for (String side : new String[]{"front", "back"}) {
                JsonObject camera = new JsonObject();
                camera.addProperty("url", "ezopen://127.0.0.1/" + classId + "/" + side + ".live");
                camera.addProperty("appKey", "stub");
                camera.addProperty("accessToken", Integer.toHexString((classId + side + userId).hashCode()));
                cameras.add(camera);
            }
            JsonObject clazz = new JsonObject();
            clazz.addProperty("clazzName", accounts.classes.get(classId));
            clazz.add("cameraInfos", cameras);
            list.add(clazz);
        }
        return list;
    }
}
