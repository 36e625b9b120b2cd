// Stand-in server data (the app's servers cannot be had): the OA members, the approval-form templates, the forms sent from them, the office's attendance rule and the signs made under it, which the stub API server holds.
package com.fenvilin.stubserver;

import com.fenvilin.letalk.zbar.crypto.AesCipher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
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

    /** A form sent from a template: its fields as the app wrote them (again when edited), waiting for one approver. */
    static class Form {
        final long rowId;
        final Template template;
        final Member applicant;
        final Member approver;
        String formContent;
        String shortContent;
        final long createDate = System.currentTimeMillis();
        /** 1 in approval, 2 passed, 3 withdrawn, 4 returned, 5 refused (the app's approval states). */
        int wfState = 1;
        String approveOption;
        long approveDate;

        Form(long rowId, Template template, Member applicant, Member approver, String formContent, String shortContent) {
            this.rowId = rowId;
            this.template = template;
            this.applicant = applicant;
            this.approver = approver;
            this.formContent = formContent;
            this.shortContent = shortContent;
        }
    }

    private final List<Member> members = new CopyOnWriteArrayList<>();
    private final List<Template> templates = new CopyOnWriteArrayList<>();
    private final List<Form> forms = new CopyOnWriteArrayList<>();

    public OaStore() {
        // the sample teacher (UserStore "demo", id 10001) in the sample school's office
        members.add(new Member(10001, "30001", "演示老师", ApiServer.SCHOOL_ID, 11, "教务处", true));
        // a colleague in the office and the head of the school, who approves the office director's forms
        members.add(new Member(10007, "30007", "李老师", ApiServer.SCHOOL_ID, 11, "教务处", false));
        members.add(new Member(10006, "30006", "王校长", ApiServer.SCHOOL_ID, 10, "校长室", true));
        templates.add(new Template(ApiServer.SCHOOL_ID, 1, "人事", 101, "请假"));
        templates.add(new Template(ApiServer.SCHOOL_ID, 1, "人事", 102, "出差"));
        templates.add(new Template(ApiServer.SCHOOL_ID, 2, "财务", 201, "报销"));
        // the colleague's two forms waiting for the director
        for (int i = 0; i < 2; i++) {
            Template template = templates.get(i);
            JsonArray widgets = widgets(template.templateId);
            widgets.get(0).getAsJsonObject().addProperty("text", i == 0 ? "家中有事" : "外出听课");
            JsonArray labels = new JsonArray();
            JsonObject label = new JsonObject();
            label.addProperty("title", "事由");
            label.addProperty("text", i == 0 ? "家中有事" : "外出听课");
            labels.add(label);
            Member colleague = member(10007);
            forms.add(new Form(forms.size() + 1, template, colleague, approver(colleague), widgets.toString(), labels.toString()));
        }
    }

    private Member member(long lekeUserId) {
        for (Member member : members) {
            if (member.lekeUserId == lekeUserId) {
                return member;
            }
        }
        return null;
    }

    /** Who approves a member's forms: the director of the member's department, or, for a director, the head of the school. */
    private Member approver(Member applicant) {
        for (Member member : members) {
            if (member.orgId == applicant.orgId && member.director && member != applicant
                    && (member.dptId == applicant.dptId || applicant.director)) {
                return member;
            }
        }
        return applicant;
    }

    /** A template's fields, the reason (required) first: a leave's days, a trip's place and days, an expense's amount. */
    private static JsonArray widgets(int templateId) {
        JsonArray widgets = new JsonArray();
        String[][] fields = templateId == 101 ? new String[][]{{"w1", "input", "事由", "true"}, {"w2", "number", "天数", "false"}}
                : templateId == 102 ? new String[][]{{"w1", "input", "事由", "true"}, {"w2", "input", "目的地", "true"}, {"w3", "number", "天数", "false"}}
                : new String[][]{{"w1", "input", "事由", "true"}, {"w2", "amount", "金额", "true"}};
        for (String[] field : fields) {
            JsonObject widget = new JsonObject();
            widget.addProperty("id", field[0]);
            widget.addProperty("name", field[0]);
            widget.addProperty("widget", field[1]);
            widget.addProperty("type", field[1]);
            widget.addProperty("title", field[2]);
            widget.addProperty("placeholder", "请输入");
            widget.addProperty("required", Boolean.parseBoolean(field[3]));
            widget.addProperty("text", "");
            widgets.add(widget);
        }
        return widgets;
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
        Set<Long> listed = new HashSet<>();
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
            for (JsonElement g : groups) {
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

    /** The calls the app sends without a ticket (the form's template, a sent form, and a sent form to edit). */
    static boolean ticketless(String path) {
        return path.endsWith("/getFormTemplateById.htm") || path.endsWith("/getUserApplyFormById.htm") || path.endsWith("/getEditFormInfoById.htm");
    }

    /**
     * The attendance calls ({@code attendanceforpwd/...}), the field statistics' team page ({@code signin/...}) and the
     * approval forms ({@code userapply/...}); null for a path this store does not answer.
     */
    JsonObject office(String path, Map<String, String> params) {
        if (path.startsWith("/oaapi/userapply/")) {
            return forms(path.substring("/oaapi/userapply/".length()).replace(".htm", "").trim(), params);
        }
        if (path.startsWith("/oaapi/attendanceforpwd/")) {
            return attendance(path.substring("/oaapi/attendanceforpwd/".length()).replace(".htm", ""), params);
        }
        if (path.startsWith("/oaapi/signin/")) {
            return team(path.substring("/oaapi/signin/".length()).replace(".htm", ""), params);
        }
        return null;
    }

    /**
     * A sign at the office: the shift point it counts for (11 on duty, 12 off duty) and how it fared (1 normal, 2 late, 3 early);
     * or a field sign (nature 21 in, 22 back, with the id of its sign-in), which waits for the director (state 0) until confirmed (1)
     * or not (2), with the director's opinions.
     */
    public static class Sign {
        final int id;
        final Member member;
        long signTime;
        final long shiftTime;
        final int mold;
        int features;
        /** The sign as the app sent it (its {@code SignInfo}). */
        public final JsonObject place;
        int nature = 11;
        int signinInId;
        int state = 1;
        final JsonArray guides = new JsonArray();

        Sign(int id, Member member, long signTime, long shiftTime, int mold, JsonObject place) {
            this.id = id;
            this.member = member;
            this.signTime = signTime;
            this.shiftTime = shiftTime;
            this.mold = mold;
            this.features = mold % 2 == 1 ? (signTime > shiftTime ? 2 : 1) : (signTime < shiftTime ? 3 : 1);
            this.place = place;
        }
    }

    private static final TimeZone OFFICE_ZONE = TimeZone.getTimeZone("GMT+08:00");
    public final List<Sign> signs = new CopyOnWriteArrayList<>();
    /** How far the office server's clock runs ahead of this machine's (a test moves it to the day it signs on). */
    public volatile long clockAhead;

    /** The attendance calls by method: the rule with today's signs, a sign, and the day and month statistics from the signs kept. */
    private JsonObject attendance(String method, Map<String, String> params) {
        if (method.equals("addSignInfo")) {
            return addSign(new JsonParser().parse(params.get("data")).getAsJsonObject().get("signInfo").getAsString());
        }
        if (method.equals("approvalSign") || method.equals("addGuideOpinions") || method.equals("updateSignInfo")) {
            return fieldCall(method, new JsonParser().parse(params.get("data")).getAsJsonObject());
        }
        Member me = params.containsKey("lekeUserId") ? member(Long.parseLong(params.get("lekeUserId"))) : null;
        JsonObject answer = new JsonObject();
        switch (method) {
            case "queryAttendanceGroupShifts":
                return me == null ? ApiServer.failure("1", "未绑定OA") : ApiServer.success(rule(me));
            case "queryDayPersonSignInfoStatistics": {
                long day = parse("yyyy-MM-dd", params.get("day"));
                JsonArray list = new JsonArray();
                for (Sign sign : signs(me, day, day + DAY)) {
                    JsonObject info = record(sign);
                    info.addProperty("attendanceDate", day);
                    info.addProperty("attendanceTime", sign.shiftTime);
                    info.addProperty("viewType", 0);
                    list.add(info);
                }
                answer.addProperty("day", params.get("day"));
                answer.addProperty("lekeUserId", me == null ? 0 : me.lekeUserId);
                answer.add("attendanceTimeList", shiftTimes(day));
                answer.add("signList", list);
                return ApiServer.success(answer);
            }
            case "queryMonthPersonSignInfoStatistics": {
                long from = parse("yyyy-MM", params.get("month"));
                JsonArray late = new JsonArray();
                JsonArray early = new JsonArray();
                JsonArray outWork = new JsonArray();
                Set<Long> days = new TreeSet<>();
                for (Sign sign : signs(me, from, nextMonth(from))) {
                    long day = dayOf(sign.signTime);
                    days.add(day);
                    if (sign.nature == 21) {
                        Sign back = signBack(sign);
                        JsonObject item = new JsonObject();
                        item.add("address", sign.place.get("address"));
                        item.add("fullAddress", sign.place.get("fullAddress"));
                        item.addProperty("attendanceDate", day);
                        item.addProperty("signTime", sign.signTime);
                        item.addProperty("signoutTime", back == null ? 0 : back.signTime);
                        item.addProperty("state", sign.state);
                        outWork.add(item);
                    }
                    if (sign.features != 1) {
                        JsonObject item = new JsonObject();
                        item.addProperty("attendanceDate", day);
                        item.addProperty(sign.features == 2 ? "lateMinute" : "leaveEarlyMinute", Math.abs(sign.signTime / 60000 - sign.shiftTime / 60000));
                        item.addProperty("shiftsTime", sign.shiftTime);
                        item.addProperty("signTime", sign.signTime);
                        (sign.features == 2 ? late : early).add(item);
                    }
                }
                JsonArray work = new JsonArray();
                for (long day : days) {
                    JsonObject item = new JsonObject();
                    item.addProperty("attendanceDate", day);
                    item.addProperty("workDay", 1);
                    work.add(item);
                }
                // the work days of the month up to the office's today
                long end = Math.min(nextMonth(from), dayOf(System.currentTimeMillis() + clockAhead) + DAY);
                answer.addProperty("dutyDays", Math.max(0, (end - from) / DAY));
                answer.addProperty("lekeUserId", me == null ? 0 : me.lekeUserId);
                answer.addProperty("month", params.get("month"));
                answer.add("lateList", late);
                answer.add("leaveEarlyList", early);
                answer.add("absenteeismList", new JsonArray());
                answer.add("missingList", new JsonArray());
                answer.add("outWorkList", outWork);
                answer.add("workList", work);
                return ApiServer.success(answer);
            }
            case "queryMonthPersonSignInfoAbnormal": {
                long from = parse("yyyy-MM", params.get("month"));
                Set<Integer> days = new TreeSet<>();
                for (Sign sign : signs(me, from, nextMonth(from))) {
                    // a late or early sign, or a field sign the director has not confirmed
                    if (sign.features != 1 || sign.state != 1) {
                        days.add((int) ((sign.signTime - from) / DAY) + 1);
                    }
                }
                JsonArray list = new JsonArray();
                days.forEach(list::add);
                answer.addProperty("month", params.get("month"));
                answer.add("abnormaDayList", list);
                return ApiServer.success(answer);
            }
            case "queryPendingApprovalSignPage": {
                // the field sign-ins still waiting for the department's director
                JsonArray list = new JsonArray();
                for (Sign sign : signs) {
                    if (waiting(sign, Long.parseLong(params.get("dptId")))) {
                        list.add(fieldSign(sign));
                    }
                }
                answer.addProperty("curPage", Integer.parseInt(params.get("pageIndex")));
                answer.addProperty("totalPage", 1);
                answer.add("dataList", list);
                return ApiServer.success(answer);
            }
            case "queryMonthPersonSignInfo": {
                // the member's field sign-ins of the month, with their sign-backs
                long from = parse("yyyy-MM", params.get("month"));
                JsonArray list = new JsonArray();
                for (Sign sign : signs(me, from, nextMonth(from))) {
                    if (sign.nature == 21) {
                        JsonObject detail = record(sign);
                        detail.addProperty("attendanceDate", dayOf(sign.signTime));
                        Sign back = signBack(sign);
                        detail.addProperty("signOutId", back == null ? 0 : back.id);
                        detail.addProperty("signOutTime", back == null ? 0 : back.signTime);
                        detail.add("guideList", sign.guides);
                        list.add(detail);
                    }
                }
                answer.addProperty("curPage", Integer.parseInt(params.get("pageIndex")));
                answer.addProperty("pageSize", Integer.parseInt(params.get("pageSize")));
                answer.addProperty("totalPage", 1);
                answer.add("dataList", list);
                return ApiServer.success(answer);
            }
            case "queryDayDptSignInfoStatistics":
            case "queryMonthDptSignInfoStatistics":
                return ApiServer.success(department(method.startsWith("queryDay"), Long.parseLong(params.get("dptId")),
                        method.startsWith("queryDay") ? params.get("day") : params.get("month")));
            default:
                return null;
        }
    }

    /** The posted field-sign calls: the director's confirmation, an opinion on a field sign-in, and a sign made again now. */
    private JsonObject fieldCall(String method, JsonObject body) {
        switch (method) {
            case "approvalSign": {
                Sign sign = sign(body.get("signId").getAsInt());
                int result = body.get("approvalResult").getAsInt();
                if (sign == null || sign.nature < 21 || sign.state != 0 || (result != 1 && result != 2)) {
                    return ApiServer.failure("1", "该外勤已处理");
                }
                sign.state = result;
                Sign back = signBack(sign);
                if (back != null) {
                    back.state = result;
                }
                return ApiServer.success(new JsonObject());
            }
            case "addGuideOpinions": {
                Sign sign = sign(body.get("tabId").getAsInt());
                if (sign == null || sign.nature != 21 || body.get("contentInfo").getAsString().trim().isEmpty()) {
                    return ApiServer.failure("1", "请输入指导意见");
                }
                JsonObject guide = body.deepCopy();
                guide.addProperty("guideId", sign.id * 100 + sign.guides.size() + 1);
                guide.addProperty("recordDate", System.currentTimeMillis() + clockAhead);
                sign.guides.add(guide);
                JsonObject answer = ApiServer.success(new JsonObject());
                answer.addProperty("datas", sign.guides.size());
                return answer;
            }
            case "updateSignInfo": {
                Sign sign = sign(body.get("signinId").getAsInt());
                if (sign == null || sign.member.lekeUserId != body.get("lekeUserId").getAsLong()) {
                    return ApiServer.failure("1", "打卡记录不存在");
                }
                sign.signTime = System.currentTimeMillis() + clockAhead;
                sign.features = new Sign(0, sign.member, sign.signTime, sign.shiftTime, sign.mold, sign.place).features;
                return ApiServer.success(record(sign));
            }
            default:
                return null;
        }
    }

    /**
     * The field statistics' team page ({@code signin/...}) on a day, for a department (type 1) or one member (type 2):
     * the latest field sign-in of each member who made one, with how many ({@code SignInDetail}), the members who made
     * none ({@code OAUnSignInfo}), and both counts with the department's sign-ins waiting for its director.
     */
    private JsonObject team(String method, Map<String, String> params) {
        long day = parse("yyyy-MM-dd", params.get("date"));
        long queryId = Long.parseLong(params.get("queryId"));
        boolean byMember = "2".equals(params.get("type"));
        JsonArray signed = new JsonArray();
        JsonArray unsigned = new JsonArray();
        for (Member member : members) {
            if (byMember ? member.lekeUserId != queryId : member.dptId != queryId) {
                continue;
            }
            Sign last = null;
            int count = 0;
            for (Sign sign : signs(member, day, day + DAY)) {
                if (sign.nature == 21) {
                    last = sign;
                    count++;
                }
            }
            if (last != null) {
                JsonObject detail = fieldSign(last);
                detail.addProperty("signTime", last.signTime);
                detail.addProperty("createdName", member.name);
                detail.addProperty("countNum", count);
                signed.add(detail);
            } else {
                JsonObject person = new JsonObject();
                person.addProperty("name", member.name);
                person.addProperty("lekeUserId", member.lekeUserId);
                person.addProperty("orgId", member.orgId);
                unsigned.add(person);
            }
        }
        JsonObject answer = new JsonObject();
        switch (method) {
            case "querySignInfoPage":
            case "queryNoSignPeoplePage": {
                // one page holds them all
                int page = Integer.parseInt(params.get("pageIndex"));
                answer.addProperty("curPage", page);
                answer.addProperty("totalPage", 1);
                answer.add("dataList", page > 1 ? new JsonArray() : method.equals("querySignInfoPage") ? signed : unsigned);
                break;
            }
            case "querySignAndNoSignNumber": {
                answer.addProperty("signNum", signed.size());
                answer.addProperty("unSignNum", unsigned.size());
                answer.addProperty("pendingApprovalCount", byMember ? 0 : waitingCount(queryId));
                break;
            }
            default:
                return null;
        }
        JsonObject reply = ApiServer.success(answer);
        reply.addProperty("code", "200");
        return reply;
    }

    /** A field sign-in waiting for the director of this department, who approves its member's forms. */
    private boolean waiting(Sign sign, long dptId) {
        return sign.nature == 21 && sign.state == 0 && approver(sign.member).dptId == dptId;
    }

    /** How many field sign-ins wait for the director of this department. */
    private int waitingCount(long dptId) {
        return (int) signs.stream().filter(sign -> waiting(sign, dptId)).count();
    }

    /** The sign with this id: signs are numbered from 1 in the order made. */
    private Sign sign(int id) {
        return id >= 1 && id <= signs.size() ? signs.get(id - 1) : null;
    }

    /** The field sign-back that closes this sign-in, or null. */
    private Sign signBack(Sign signIn) {
        for (Sign sign : signs) {
            if (sign.nature == 22 && sign.signinInId == signIn.id) {
                return sign;
            }
        }
        return null;
    }

    /** A field sign-in waiting for the director ({@code SignRecordInfo}). */
    private JsonObject fieldSign(Sign sign) {
        JsonObject info = new JsonObject();
        Sign back = signBack(sign);
        for (String key : new String[]{"address", "fullAddress", "customer", "remarks", "photo"}) {
            info.add(key, sign.place.get(key));
        }
        info.addProperty("attendanceDate", dayOf(sign.signTime));
        info.addProperty("lekeUserId", sign.member.lekeUserId);
        info.addProperty("orgId", sign.member.orgId);
        info.addProperty("signId", sign.id);
        info.addProperty("signinInId", sign.id);
        info.addProperty("signInTime", sign.signTime);
        info.addProperty("signOutTime", back == null ? 0 : back.signTime);
        info.addProperty("userName", sign.member.name);
        info.addProperty("dptPath", sign.member.dptName);
        info.add("guideList", sign.guides);
        return info;
    }

    private static final long DAY = 24 * 3600000L;

    /** The start of the office's day that holds this time. */
    private static long dayOf(long time) {
        return time - (time + OFFICE_ZONE.getRawOffset()) % DAY;
    }

    /** {@code addSignInfo}: the sign (AES text of the app's SignInfo) counts for the first open shift point whose window holds its time. */
    private JsonObject addSign(String encrypted) {
        JsonObject info = new JsonParser().parse(AesCipher.decrypt(encrypted)).getAsJsonObject();
        Member me = member(info.get("lekeUserId").getAsLong());
        long time = parse("yyyy-MM-dd HH:mm:ss", info.get("signTime").getAsString());
        long day = dayOf(time);
        if (me == null) {
            return ApiServer.failure("1", "未绑定OA");
        }
        if (!info.get("inAttendanceScope").getAsBoolean()) {
            // outside the office: a field sign-in, or the sign-back of the day's open sign-in
            Sign last = null;
            for (Sign sign : signs(me, day, day + DAY)) {
                last = sign.nature > 11 ? sign : last;
            }
            Sign sign = new Sign(signs.size() + 1, me, time, time, 0, info);
            sign.nature = last != null && last.nature == 21 ? 22 : 21;
            sign.signinInId = sign.nature == 22 ? last.id : sign.id;
            sign.state = 0;
            signs.add(sign);
            JsonArray records = new JsonArray();
            records.add(record(sign));
            return ApiServer.successList(records);
        }
        for (JsonElement element : shiftTimes(day)) {
            JsonObject point = element.getAsJsonObject();
            int mold = point.get("type").getAsInt();
            boolean signed = false;
            for (Sign sign : signs(me, day, day + DAY)) {
                signed |= sign.mold == mold;
            }
            if (!signed && time >= point.get("timeFrom").getAsLong() && time <= point.get("timeTo").getAsLong()) {
                Sign sign = new Sign(signs.size() + 1, me, time, point.get("time").getAsLong(), mold, info);
                signs.add(sign);
                JsonArray records = new JsonArray();
                records.add(record(sign));
                return ApiServer.successList(records);
            }
        }
        return ApiServer.failure("1", "不在打卡时间内");
    }

    /** A member's signs from one time to another, in the order made. */
    private List<Sign> signs(Member member, long from, long to) {
        List<Sign> list = new ArrayList<>();
        for (Sign sign : signs) {
            if (sign.member == member && sign.signTime >= from && sign.signTime < to) {
                list.add(sign);
            }
        }
        return list;
    }

    /** A sign as the sign list ({@code AttendanceRecord}) and the day's records ({@code AttendanceInfo}) read it. */
    private static JsonObject record(Sign sign) {
        JsonObject record = new JsonObject();
        record.addProperty("id", sign.id);
        record.addProperty("attendanceDate", format("yyyy-MM-dd", sign.signTime));
        record.addProperty("attendanceFeatures", sign.features);
        record.addProperty("attendanceMold", sign.mold);
        record.addProperty("attendanceNature", sign.nature);
        record.addProperty("attendanceState", sign.state);
        record.addProperty("signinInId", sign.signinInId);
        for (String key : new String[]{"address", "fullAddress", "longitude", "latitude", "remarks", "customer", "photo"}) {
            record.add(key, sign.place.get(key));
        }
        record.addProperty("signTime", sign.signTime);
        return record;
    }

    /**
     * A department's day ({@code DayDptSignInfo}: each member's sign kinds, 1 normal, 2 late, 3 early) or month
     * ({@code MonthDptSignInfo}: the late and early counts of each member, signType 1 and 2).
     */
    private JsonObject department(boolean oneDay, long dptId, String when) {
        long from = parse(oneDay ? "yyyy-MM-dd" : "yyyy-MM", when);
        long to = oneDay ? from + DAY : nextMonth(from);
        String[] keys = oneDay ? new String[]{"allList", "normalList", "lateList", "leaveEarlyList", "unClockList"} : new String[]{"lateList", "leaveEarlyList"};
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        for (String key : keys) {
            lists.put(key, new JsonArray());
        }
        int count = 0;
        for (Member member : members) {
            if (member.dptId != dptId) {
                continue;
            }
            count++;
            JsonArray kinds = new JsonArray();
            int[] counts = new int[4];
            for (Sign sign : signs(member, from, to)) {
                kinds.add(sign.features);
                counts[sign.features]++;
            }
            JsonObject item = new JsonObject();
            item.addProperty("dptName", member.dptName);
            item.addProperty("lekeUserId", member.lekeUserId);
            item.addProperty("userName", member.name);
            if (oneDay) {
                item.addProperty("day", when);
                item.add("signTypeList", kinds);
                lists.get(kinds.size() == 0 ? "unClockList" : "allList").add(item);
                if (kinds.size() > 0 && counts[1] == kinds.size()) {
                    lists.get("normalList").add(item);
                }
            } else {
                item.addProperty("month", when);
            }
            for (int kind = 2; kind <= 3; kind++) {
                if (counts[kind] > 0) {
                    JsonObject entry = item.deepCopy();
                    entry.addProperty("signType", kind - 1);
                    entry.addProperty("signCount", counts[kind]);
                    lists.get(kind == 2 ? "lateList" : "leaveEarlyList").add(entry);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(oneDay ? "day" : "month", when);
        answer.addProperty("dptId", dptId);
        answer.addProperty("dptUserCount", count);
        answer.addProperty("pendingApprovalCount", oneDay ? waitingCount(dptId) : 0);
        lists.forEach(answer::add);
        return answer;
    }

    /**
     * {@code queryAttendanceGroupShifts}: the office's rule for today on the office's clock (a work day: on duty 09:00,
     * off duty 17:00, signing from 07:00 and until 23:59, within 500 m of the office) with the member's signs of the day.
     */
    JsonObject rule(Member me) {
        long today = dayOf(System.currentTimeMillis() + clockAhead);
        JsonObject rule = new JsonObject();
        rule.addProperty("attendanceType", 1);
        rule.addProperty("dayType", 3);
        JsonArray places = new JsonArray();
        JsonObject place = new JsonObject();
        place.addProperty("effectiveRadius", 500);
        place.addProperty("latitude", "30.27");
        place.addProperty("longitude", "120.15");
        places.add(place);
        rule.add("placeList", places);
        JsonObject shifts = new JsonObject();
        shifts.add("attendanceTimeList", shiftTimes(today));
        rule.add("shifts", shifts);
        JsonArray list = new JsonArray();
        for (Sign sign : signs(me, today, today + DAY)) {
            list.add(record(sign));
        }
        rule.add("signList", list);
        return rule;
    }

    private static JsonArray shiftTimes(long day) {
        JsonArray times = new JsonArray();
        int[][] points = {{9, 7, 12, 11}, {17, 12, 24, 12}};
        for (int[] point : points) {
            JsonObject time = new JsonObject();
            time.addProperty("time", day + point[0] * 3600000L);
            time.addProperty("timeFrom", day + point[1] * 3600000L);
            time.addProperty("timeTo", day + point[2] * 3600000L - 60000);
            time.addProperty("type", point[3]);
            times.add(time);
        }
        return times;
    }

    private static long parse(String pattern, String text) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(OFFICE_ZONE);
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(OFFICE_ZONE);
        return format.format(new Date(time));
    }

    private static long nextMonth(long monthStart) {
        Calendar month = Calendar.getInstance(OFFICE_ZONE);
        month.setTimeInMillis(monthStart);
        month.add(Calendar.MONTH, 1);
        return month.getTimeInMillis();
    }

    /** {@code /api/w/getClassInfo.htm} (the monitor): the classes the user teaches, each with its two cameras, front and back. */
    JsonArray monitorClasses(AccountStore accounts, long userId) {
        Set<Long> taught = new TreeSet<>();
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

    /** The approval-form calls, by method; the posted ones carry their fields as JSON in "data". */
    private JsonObject forms(String method, Map<String, String> params) {
        JsonObject body = params.containsKey("data") ? new JsonParser().parse(params.get("data")).getAsJsonObject() : new JsonObject();
        String user = params.containsKey("lekeUserId") ? params.get("lekeUserId") : body.has("lekeUserId") ? body.get("lekeUserId").getAsString() : "0";
        Member me = member(Long.parseLong(user));
        switch (method) {
            case "getFormTemplateById": {
                Template template = template(Integer.parseInt(params.get("templateId")));
                if (template == null || me == null) {
                    return ApiServer.failure("1", "模板不存在");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("formTemplateValue", widgets(template.templateId).toString());
                JsonArray nodes = new JsonArray();
                nodes.add(node(0, approver(me)));
                answer.add("nodeList", nodes);
                return ApiServer.success(answer);
            }
            case "addUserForm": {
                Template template = template(Integer.parseInt(body.get("templateId").getAsString()));
                JsonArray steps = body.getAsJsonArray("selectApproveUserList");
                if (template == null || me == null || steps == null || steps.size() == 0) {
                    return ApiServer.failure("1", "请添加审批人");
                }
                Member approver = member(steps.get(0).getAsJsonObject().getAsJsonArray("selectLekeUserList").get(0).getAsJsonObject().get("lekeUserId").getAsLong());
                Form form = new Form(forms.size() + 1, template, me, approver == null ? approver(me) : approver,
                        body.get("formContent").getAsString(), body.get("shortContent").getAsString());
                forms.add(form);
                JsonObject answer = new JsonObject();
                answer.addProperty("rowId", form.rowId);
                return ApiServer.success(answer);
            }
            case "getMyApplyFormList":
            case "getMyTodoFormList":
            case "getCompleteForm": {
                JsonArray list = new JsonArray();
                for (int i = forms.size() - 1; i >= 0; i--) {
                    Form form = forms.get(i);
                    boolean mine = method.equals("getMyApplyFormList") ? form.applicant == me
                            : form.approver == me && (form.wfState == 1) == method.equals("getMyTodoFormList") && form.wfState != 3;
                    if (mine) {
                        list.add(listItem(form, method.equals("getMyApplyFormList")));
                    }
                }
                JsonObject page = new JsonObject();
                page.addProperty("totalPage", 1);
                page.addProperty("curPage", Integer.parseInt(params.get("pageIndex")));
                page.add("dataList", list);
                return ApiServer.success(page);
            }
            case "getSearchMyApplyFormList":
            case "getFindForm":
            case "getCompleteFindForm": {
                JsonArray list = new JsonArray();
                String key = params.get("searchKeyword");
                for (Form form : forms) {
                    boolean mine = method.equals("getSearchMyApplyFormList") ? form.applicant == me
                            : form.approver == me && (form.wfState == 1) == method.equals("getFindForm") && form.wfState != 3;
                    if (mine && key != null && (form.template.templateName.contains(key) || form.shortContent.contains(key))) {
                        JsonObject summary = new JsonObject();
                        summary.addProperty("addDatetime", form.createDate);
                        summary.addProperty("logoUrl", "");
                        summary.addProperty("templateName", form.template.templateName);
                        summary.addProperty("wfMemo", memo(form));
                        summary.addProperty("wfState", form.wfState);
                        summary.addProperty("serialSn", form.rowId);
                        list.add(summary);
                    }
                }
                return ApiServer.successList(list);
            }
            case "getUserApplyFormById":
            case "getEditFormInfoById": {
                Form form = form(Long.parseLong(params.get("rowId")));
                if (form == null) {
                    return ApiServer.failure("1", "表单不存在");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("formContent", form.formContent);
                answer.addProperty("formId", form.template.templateId);
                answer.addProperty("formName", form.template.templateName);
                answer.addProperty("wfState", form.wfState);
                answer.addProperty("serailSn", String.valueOf(form.rowId));
                if (method.equals("getEditFormInfoById")) {
                    // the form to edit, with its approver
                    answer.addProperty("rowId", String.valueOf(form.rowId));
                    JsonArray nodes = new JsonArray();
                    nodes.add(node(0, form.approver));
                    answer.add("nodeUserList", nodes);
                    return ApiServer.success(answer);
                }
                answer.addProperty("wfMemo", memo(form));
                JsonArray logs = new JsonArray();
                JsonObject sent = log(form, form.applicant, 0, "发起申请");
                sent.addProperty("approveDate", form.createDate);
                sent.addProperty("approveWfStatus", "0");
                logs.add(sent);
                JsonObject step = log(form, form.approver, 1, memo(form));
                step.addProperty("approveWfStatus", String.valueOf(form.wfState));
                step.addProperty("approveOption", form.approveOption);
                step.addProperty("approveDate", form.approveDate);
                step.addProperty("doStatus", form.wfState == 1 ? 0 : 1);
                logs.add(step);
                answer.add("approveLogList", logs);
                return ApiServer.success(answer);
            }
            case "submitApprovePass":
            case "rejectSubmitForm":
            case "returnSubmitForm": {
                Form form = form(body.get("rowId").getAsLong());
                if (form == null || form.approver != me || form.wfState != 1) {
                    return ApiServer.failure("1", "无权审批该表单");
                }
                form.wfState = method.equals("submitApprovePass") ? 2 : method.equals("returnSubmitForm") ? 4 : 5;
                form.approveOption = body.has("approveOption") ? body.get("approveOption").getAsString() : "";
                form.approveDate = System.currentTimeMillis();
                return ApiServer.success(new JsonObject());
            }
            case "getApprovedNodeList": {
                // the nodes before the approver's: the applicant's
                Form form = form(Long.parseLong(params.get("rowId")));
                if (form == null || form.approver != me) {
                    return ApiServer.failure("1", "无权审批该表单");
                }
                JsonArray nodes = new JsonArray();
                nodes.add(node(0, form.applicant));
                return ApiServer.successList(nodes);
            }
            case "IsCanApprove":
            case "invalidUserForm":
            case "updateUserForm": {
                // the applicant's own form, while no one has passed or refused it
                Form form = form(body.get("rowId").getAsLong());
                if (form == null || form.applicant != me || (form.wfState != 1 && form.wfState != 4)) {
                    return ApiServer.failure("1", "表单已审批，不能修改");
                }
                if (method.equals("invalidUserForm")) {
                    form.wfState = 3;
                } else if (method.equals("updateUserForm")) {
                    form.formContent = body.get("formContent").getAsString();
                    form.shortContent = body.get("shortContent").getAsString();
                    form.wfState = 1;
                    form.approveOption = null;
                    form.approveDate = 0;
                }
                return ApiServer.success(new JsonObject());
            }
            default:
                return null;
        }
    }

    private Template template(int templateId) {
        for (Template template : templates) {
            if (template.templateId == templateId) {
                return template;
            }
        }
        return null;
    }

    private Form form(long rowId) {
        for (Form form : forms) {
            if (form.rowId == rowId) {
                return form;
            }
        }
        return null;
    }

    private static String memo(Form form) {
        return new String[]{"审批中", "已通过", "已撤销", "已退回", "已拒绝"}[form.wfState - 1];
    }

    private static JsonObject node(int index, Member approver) {
        JsonObject user = new JsonObject();
        user.addProperty("lekeUserId", String.valueOf(approver.lekeUserId));
        user.addProperty("trueName", approver.name);
        user.addProperty("userIcon", "");
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject node = new JsonObject();
        node.addProperty("nodeIndex", index);
        node.addProperty("nodeId", index + 1);
        node.addProperty("doStatus", 0);
        node.add("selectLekeUserList", users);
        return node;
    }

    /** A row of my applications ({@code FormListItem}) or of the approver's lists ({@code WorkflowItem}, other names). */
    private static JsonObject listItem(Form form, boolean applied) {
        JsonObject item = new JsonObject();
        item.addProperty(applied ? "formLogoUrl" : "logoUrl", "");
        item.addProperty(applied ? "createDate" : "addDatetime", form.createDate);
        item.addProperty("rowId", form.rowId);
        item.addProperty(applied ? "formName" : "templateName", form.template.templateName);
        item.addProperty("shortContent", form.shortContent);
        item.addProperty("wfMemo", memo(form));
        item.addProperty("wfState", form.wfState);
        return item;
    }

    private static JsonObject log(Form form, Member member, int nodeIndex, String action) {
        JsonObject log = new JsonObject();
        log.addProperty("orgId", form.template.orgId);
        log.addProperty("templateId", form.template.templateId);
        log.addProperty("rowId", form.rowId);
        log.addProperty("approveUserLogoUrl", "");
        log.addProperty("approveUserId", member.lekeUserId);
        log.addProperty("approveDptId", member.dptId);
        log.addProperty("approveUserName", member.name);
        log.addProperty("approveAction", action);
        log.addProperty("nodeIndex", nodeIndex);
        log.addProperty("nodeId", nodeIndex);
        return log;
    }
}
