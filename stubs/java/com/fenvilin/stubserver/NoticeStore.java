// Stand-in server data (the app's servers cannot be had): the announcements, notices and to-dos the stub API server holds, with each user's read state.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Announcements ("affiche") go to every user: type 1 = the platform's, 2 = the school's (the app's
 * sessions 101 and 102); an emergency one is also listed by {@code findEmergencyAffiche} until read.
 * Notices belong to one user under a business typeId; to-dos (typeId 205) to one user, pending until
 * finished or past their closing time (then overdue). Times are epoch milliseconds; the app reads the
 * notices' and to-dos' as strings. The sample data gives "demo" to-dos only (which no session counts):
 * unread announcements or notices would show as notifications whenever a test logs "demo" in with the
 * app in the background; a test puts its own in with {@code add}.
 */
public class NoticeStore {

    static final int PLATFORM = 1;
    static final int SCHOOL = 2;
    static final int TODO_TYPE = 205;
    static final int PENDING = 1;
    static final int FINISHED = 2;
    static final int OVERDUE = 3;

    /** An announcement. */
    public static class Affiche {
        final String id;
        final int type;
        final String title;
        final String content;
        final String createdName;
        final long start;
        final boolean emergency;

        public Affiche(String id, int type, String title, String content, String createdName, long start, boolean emergency) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.createdName = createdName;
            this.start = start;
            this.emergency = emergency;
        }
    }

    /** A notice (or, with typeId 205, a to-do) for one user. */
    public static class Notice {
        final String id;
        final long userId;
        final int typeId;
        final String typeName;
        final String title;
        final String content;
        final long createdOn;
        final long closedTime;
        final boolean finished;

        public Notice(String id, long userId, int typeId, String typeName, String title, String content,
                      long createdOn, long closedTime, boolean finished) {
            this.id = id;
            this.userId = userId;
            this.typeId = typeId;
            this.typeName = typeName;
            this.title = title;
            this.content = content;
            this.createdOn = createdOn;
            this.closedTime = closedTime;
            this.finished = finished;
        }
    }

    private final List<Affiche> affiches = new CopyOnWriteArrayList<>();
    private final List<Notice> notices = new CopyOnWriteArrayList<>();
    /** "userId/id" of what each user has read. */
    private final Set<String> read = ConcurrentHashMap.newKeySet();

    public NoticeStore() {
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // the sample teacher (UserStore "demo", id 10001): to-dos pending, finished and overdue
        add(new Notice("t1", 10001, TODO_TYPE, "待办", "批改作业", "批改三年级二班作业。", now - day, now + day, false));
        add(new Notice("t2", 10001, TODO_TYPE, "待办", "提交教案", "提交下周教案。", now - 3 * day, now - day, true));
        add(new Notice("t3", 10001, TODO_TYPE, "待办", "填写报表", "填写月度报表。", now - 3 * day, now - 2 * day, false));
        // the sample student (UserStore "student", id 10002): a class notice
        add(new Notice("n1", 10002, 201, "班级通知", "运动会", "下周一举行运动会。", now - day, 0, false));
    }

    public void add(Affiche affiche) {
        affiches.add(affiche);
    }

    public void add(Notice notice) {
        notices.add(notice);
    }

    /** The announcement with the id withdrawn by its publisher: it is gone from the lists and the detail. */
    public void withdraw(String id) {
        affiches.removeIf(affiche -> affiche.id.equals(id));
    }

    private boolean isRead(long userId, String id) {
        return read.contains(userId + "/" + id);
    }

    /** The announcements of a type, newest first. */
    private List<Affiche> affiches(int type) {
        List<Affiche> found = new ArrayList<>();
        for (Affiche affiche : affiches) {
            if (affiche.type == type) {
                found.add(affiche);
            }
        }
        found.sort(Comparator.comparingLong((Affiche a) -> a.start).reversed());
        return found;
    }

    /** {@code getLekeAfficheList} / {@code getSchoolAfficheList}: a page of pageSize after the one with id flag (empty: from the newest). */
    JsonArray afficheList(long userId, int type, int pageSize, String flag) {
        List<Affiche> all = affiches(type);
        int from = 0;
        for (int i = 0; flag != null && !flag.isEmpty() && i < all.size(); i++) {
            if (all.get(i).id.equals(flag)) {
                from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        for (Affiche affiche : all.subList(from, Math.min(all.size(), from + Math.max(pageSize, 0)))) {
            list.add(affiche(userId, affiche));
        }
        return list;
    }

    /** {@code getlatestAfficheByType}: the newest of a type with total = how many, readTotal = how many the user read; {} when none. */
    JsonObject latestAffiche(long userId, int type) {
        List<Affiche> all = affiches(type);
        if (all.isEmpty()) {
            return new JsonObject();
        }
        JsonObject latest = affiche(userId, all.get(0));
        int readTotal = 0;
        for (Affiche affiche : all) {
            readTotal += isRead(userId, affiche.id) ? 1 : 0;
        }
        latest.addProperty("total", all.size());
        latest.addProperty("readTotal", readTotal);
        return latest;
    }

    /** {@code afficheRead}: the user has read every announcement of the type. */
    void readAffiches(long userId, int type) {
        for (Affiche affiche : affiches(type)) {
            read.add(userId + "/" + affiche.id);
        }
    }

    /** {@code notice.getAffiche}: datas {@code {affiche}}, the announcement with the id; {} when there is none. */
    JsonObject afficheDetail(long userId, String id) {
        JsonObject datas = new JsonObject();
        for (Affiche affiche : affiches) {
            if (affiche.id.equals(id)) {
                JsonObject detail = affiche(userId, affiche);
                detail.addProperty("createdOn", affiche.start);
                datas.add("affiche", detail);
            }
        }
        return datas;
    }

    /** {@code notice.readAffiche}: the user has read the announcements with these ids. */
    void readAffiches(long userId, JsonArray ids) {
        for (JsonElement id : ids) {
            read.add(userId + "/" + id.getAsString());
        }
    }

    /** {@code findEmergencyAffiche}: the emergency announcements the user has not read. */
    JsonObject emergency(long userId) {
        JsonArray list = new JsonArray();
        for (Affiche affiche : affiches) {
            if (affiche.emergency && !isRead(userId, affiche.id)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", affiche.id);
                item.addProperty("start", affiche.start);
                list.add(item);
            }
        }
        JsonObject datas = new JsonObject();
        datas.add("afficheList", list);
        return datas;
    }

    private JsonObject affiche(long userId, Affiche affiche) {
        JsonObject item = new JsonObject();
        item.addProperty("id", affiche.id);
        item.addProperty("type", affiche.type);
        item.addProperty("title", affiche.title);
        item.addProperty("content", affiche.content);
        item.addProperty("createdName", affiche.createdName);
        item.addProperty("start", affiche.start);
        item.addProperty("read", isRead(userId, affiche.id));
        item.addProperty("file", false);
        return item;
    }

    /** The user's notices of a typeId, newest first. */
    private List<Notice> notices(long userId, int typeId) {
        List<Notice> found = new ArrayList<>();
        for (Notice notice : notices) {
            if (notice.userId == userId && notice.typeId == typeId) {
                found.add(notice);
            }
        }
        found.sort(Comparator.comparingLong((Notice n) -> n.createdOn).reversed());
        return found;
    }

    private int unread(long userId, List<Notice> found) {
        int unread = 0;
        for (Notice notice : found) {
            unread += isRead(userId, notice.id) ? 0 : 1;
        }
        return unread;
    }

    /** {@code findOneTypeMessage}: limit notices of a typeId after skip. */
    JsonArray noticeList(long userId, int typeId, int limit, int skip) {
        List<Notice> found = notices(userId, typeId);
        JsonArray list = new JsonArray();
        for (Notice notice : found.subList(Math.min(found.size(), skip), Math.min(found.size(), skip + Math.max(limit, 0)))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", notice.id);
            item.addProperty("userId", userId);
            item.addProperty("businessType", notice.typeId);
            item.addProperty("title", notice.title);
            item.addProperty("content", notice.content);
            item.addProperty("createdOn", String.valueOf(notice.createdOn));
            item.addProperty("startTime", String.valueOf(notice.createdOn));
            item.addProperty("isRead", isRead(userId, notice.id));
            list.add(item);
        }
        return list;
    }

    /** {@code readNewNotice}: the user has read every notice of the typeId. */
    void readNotices(long userId, int typeId) {
        for (Notice notice : notices(userId, typeId)) {
            read.add(userId + "/" + notice.id);
        }
    }

    /** {@code findOneTypeLatestNotice}: the newest notice of a typeId, total = the unread ones; {} when none. */
    JsonObject latestNotice(long userId, int typeId) {
        List<Notice> found = notices(userId, typeId);
        JsonObject item = new JsonObject();
        if (!found.isEmpty()) {
            item.addProperty("id", found.get(0).id);
            item.addProperty("businessTypeName", found.get(0).typeName);
            item.addProperty("content", found.get(0).content);
            item.addProperty("createdOn", String.valueOf(found.get(0).createdOn));
            item.addProperty("total", unread(userId, found));
        }
        return item;
    }

    /** A to-do's state now: pending, finished or overdue. */
    static int state(Notice todo, long now) {
        return todo.finished ? FINISHED : todo.closedTime > 0 && todo.closedTime < now ? OVERDUE : PENDING;
    }

    /** The to-do list: limit of the user's to-dos in a state (1 pending, 2 finished, 3 overdue) after skip. */
    JsonArray todoList(long userId, int state, int limit, int skip) {
        long now = System.currentTimeMillis();
        List<Notice> found = new ArrayList<>();
        for (Notice todo : notices(userId, TODO_TYPE)) {
            if (state(todo, now) == state) {
                found.add(todo);
            }
        }
        JsonArray list = new JsonArray();
        for (Notice todo : found.subList(Math.min(found.size(), skip), Math.min(found.size(), skip + Math.max(limit, 0)))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", todo.id);
            item.addProperty("typeId", TODO_TYPE);
            item.addProperty("type", state);
            item.addProperty("title", todo.title);
            item.addProperty("content", todo.content);
            item.addProperty("createdOn", String.valueOf(todo.createdOn));
            item.addProperty("startTime", String.valueOf(todo.createdOn));
            item.addProperty("closedTime", String.valueOf(todo.closedTime));
            item.addProperty("ifFinished", todo.finished);
            item.addProperty("ifRead", isRead(userId, todo.id));
            list.add(item);
        }
        return list;
    }

    /**
     * {@code findLatestNoticeAndAffiche}: for the announcement sessions (typeId 101, 102) and each
     * typeId the user has notices of, the newest item with total = unread ones (to-dos: todoTotal =
     * pending ones).
     */
    JsonArray latestBusinesses(long userId) {
        JsonArray list = new JsonArray();
        for (int type : new int[]{PLATFORM, SCHOOL}) {
            JsonObject latest = latestAffiche(userId, type);
            if (latest.has("id")) {
                int unread = latest.get("total").getAsInt() - latest.get("readTotal").getAsInt();
                list.add(business(latest.get("id").getAsString(), 100 + type, type == PLATFORM ? "平台公告" : "学校公告",
                        latest.get("title").getAsString(), latest.get("content").getAsString(), latest.get("start").getAsLong(), unread, 0));
            }
        }
        Map<Integer, List<Notice>> byType = new LinkedHashMap<>();
        for (Notice notice : notices) {
            if (notice.userId == userId) {
                byType.computeIfAbsent(notice.typeId, t -> notices(userId, t));
            }
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, List<Notice>> type : byType.entrySet()) {
            Notice newest = type.getValue().get(0);
            int pending = 0;
            for (Notice notice : type.getValue()) {
                pending += type.getKey() == TODO_TYPE && state(notice, now) == PENDING ? 1 : 0;
            }
            list.add(business(newest.id, type.getKey(), newest.typeName, newest.title, newest.content, newest.createdOn,
                    unread(userId, type.getValue()), pending));
        }
        return list;
    }

    private static JsonObject business(String id, int typeId, String typeName, String title, String content, long createdOn, int unread, int todoTotal) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("typeId", typeId);
        item.addProperty("typeName", typeName);
        item.addProperty("title", title);
        item.addProperty("content", content);
        item.addProperty("createdOn", String.valueOf(createdOn));
        item.addProperty("total", unread);
        item.addProperty("todoTotal", todoTotal);
        item.addProperty("ifUnread", unread > 0);
        return item;
    }

    /** How many announcements of a type the user has not read. */
    public int unreadAffiches(long userId, int type) {
        List<Affiche> all = affiches(type);
        int unread = 0;
        for (Affiche affiche : all) {
            unread += isRead(userId, affiche.id) ? 0 : 1;
        }
        return unread;
    }

    /** How many notices of a typeId the user has not read. */
    public int unreadNotices(long userId, int typeId) {
        return unread(userId, notices(userId, typeId));
    }
}
