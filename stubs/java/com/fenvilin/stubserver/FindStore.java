// Stand-in server data (the app's servers cannot be had): what the find tab asks for, the children and the discover page of each role, with its banners and widgets.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's roles come from the account side ({@code user.nowRoleSchools_and_expectRoles});
 * {@code home.findChildrenList} (data = a parent's children {@code [{schoolId, studentId, studentName, school}]},
 * from the account side; the wrong-question book's {@code wrongtopic.findNowChildList} answers them as a bare array), and {@code home.findDiscoverConfigs} (datas {@code {bannerVOS, widgetVOS,
 * tagVOS: [{id, tagName, discoverAppConfigDTOS: [{id, baseName, url, icon, sort}]}]}}: the labels the
 * school set up for the role, each a link the app opens).
 */
public class FindStore {

    /** The discover labels of each role id: a label name, then name and link pairs. */
    private final Map<Long, String[]> labels = new ConcurrentHashMap<>();

    /** The banners of each role: image name and link pairs. */
    private final Map<Long, String[]> banners = new ConcurrentHashMap<>();
    /** The widget of each role, as {@code home.findWidgetByRoleId} answers it: its kind over its id, name, link and counts. */
    private final Map<Long, JsonObject> widgets = new ConcurrentHashMap<>();
    /** The banner images, by the path they are served under. */
    final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public FindStore() {
        labels.put(AccountStore.TEACHER, new String[]{"办公", "考勤打卡", "letalk://out_sign", "审批", "letalk://form_approve",
                "实时监控", "letalk://real_time_monitoring", "亲子聊天管理", "letalk://parent_child_chat_control", "课表", "letalk://timetable"});
        labels.put(AccountStore.PARENT, new String[]{"家校", "我的孩子", "letalk://my/mychildren", "亲子聊天管理",
                "letalk://parent_child_chat_control", "错题本", "letalk://wrongtopic", "课表", "letalk://timetable"});
        labels.put(AccountStore.STUDENT, new String[]{"学习", "课表", "letalk://timetable"});
        banners.put(AccountStore.TEACHER, new String[]{"teacher.png", "letalk://timetable", "notice.png", web("notice")});
        banners.put(AccountStore.PARENT, new String[]{"parent.png", "letalk://my/mychildren"});
        images.put("/find/banner/teacher.png", CourseStore.png(0x4EA375));
        images.put("/find/banner/parent.png", CourseStore.png(0xE8A33C));
        images.put("/find/banner/notice.png", CourseStore.png(0x3C8CE8));
        widgets.put(AccountStore.TEACHER, widget("discoverHomeworkDTO", 9527, "学习任务", web("homework"),
                "todoFinishCount", 3, "todayFinishCount", 1, "todoCorrectCount", 2, "todayCorrectCount", 5));
        widgets.put(AccountStore.PARENT, widget("discoverFlowerDTO", 9528, "奖惩", web("flower"), "rewardFlower", 6, "deductFlower", 2));
    }

    /** A widget of the given kind with its counts, given as name and number pairs. */
    private static JsonObject widget(String kind, int id, String name, String link, Object... counts) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", id);
        dto.addProperty("tagName", name);
        dto.addProperty("detailHref", link);
        for (int i = 0; i + 1 < counts.length; i += 2) {
            dto.addProperty((String) counts[i], (Integer) counts[i + 1]);
        }
        JsonObject datas = new JsonObject();
        datas.add(kind, dto);
        return datas;
    }

    /** A page of the school's web site, as the app opens it in its own web screen. */
    private static String web(String page) {
        JsonObject segment = new JsonObject();
        segment.addProperty("url", "https://www.school.example/h5/" + page + ".html");
        return "ltnative://open?data=" + segment;
    }

    JsonArray children(AccountStore accounts, UserStore users, UserStore.User user) {
        JsonArray list = new JsonArray();
        for (long childId : accounts.children.getOrDefault(user.id, Collections.<Long>emptySet())) {
            JsonObject child = new JsonObject();
            child.addProperty("schoolId", ApiServer.SCHOOL_ID);
            child.addProperty("studentId", childId);
            child.addProperty("studentName", users.find(String.valueOf(childId)).userName);
            child.addProperty("school", accounts.studentClass.containsKey(childId));
            list.add(child);
        }
        return list;
    }

    JsonObject discoverConfigs(long roleId, String baseUrl) {
        JsonArray tags = new JsonArray();
        String[] label = labels.get(roleId);
        if (label != null) {
            JsonArray links = new JsonArray();
            for (int i = 1; i + 1 < label.length; i += 2) {
                JsonObject link = new JsonObject();
                link.addProperty("id", i);
                link.addProperty("baseName", label[i]);
                link.addProperty("url", label[i + 1]);
                link.addProperty("icon", "");
                link.addProperty("sort", i);
                links.add(link);
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("id", (int) roleId);
            tag.addProperty("tagName", label[0]);
            tag.add("discoverAppConfigDTOS", links);
            tags.add(tag);
        }
        JsonArray bannerList = new JsonArray();
        String[] banner = banners.getOrDefault(roleId, new String[0]);
        for (int i = 0; i + 1 < banner.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("img", baseUrl + "/find/banner/" + banner[i]);
            item.addProperty("url", banner[i + 1]);
            bannerList.add(item);
        }
        JsonArray widgetList = new JsonArray();
        JsonObject widget = widgets.get(roleId);
        if (widget != null) {
            JsonObject dto = widget.entrySet().iterator().next().getValue().getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", dto.get("id"));
            item.add("tagName", dto.get("tagName"));
            widgetList.add(item);
        }
        JsonObject datas = new JsonObject();
        datas.add("bannerVOS", bannerList);
        datas.add("widgetVOS", widgetList);
        datas.add("tagVOS", tags);
        return datas;
    }

    /** {@code home.findWidgetByRoleId}: the role's widget with its counts and link. */
    JsonObject widgetConfig(long roleId) {
        return widgets.getOrDefault(roleId, new JsonObject());
    }
}
