// Stand-in server data (the app's servers cannot be had): what the find tab asks for, the children and the discover page of each role.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

    public FindStore() {
        labels.put(AccountStore.TEACHER, new String[]{"办公", "考勤打卡", "letalk://out_sign", "审批", "letalk://form_approve",
                "实时监控", "letalk://real_time_monitoring", "亲子聊天管理", "letalk://parent_child_chat_control"});
        labels.put(AccountStore.PARENT, new String[]{"家校", "我的孩子", "letalk://my/mychildren", "亲子聊天管理",
                "letalk://parent_child_chat_control", "错题本", "letalk://wrongtopic"});
    }

    JsonArray children(AccountStore accounts, UserStore users, UserStore.User user) {
        JsonArray list = new JsonArray();
        for (long childId : accounts.children.getOrDefault(user.id, java.util.Collections.<Long>emptySet())) {
            JsonObject child = new JsonObject();
            child.addProperty("schoolId", ApiServer.SCHOOL_ID);
            child.addProperty("studentId", childId);
            child.addProperty("studentName", users.find(String.valueOf(childId)).userName);
            child.addProperty("school", accounts.studentClass.containsKey(childId));
            list.add(child);
        }
        return list;
    }

    JsonObject discoverConfigs(long roleId) {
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
        JsonObject datas = new JsonObject();
        datas.add("bannerVOS", new JsonArray());
        datas.add("widgetVOS", new JsonArray());
        datas.add("tagVOS", tags);
        return datas;
    }
}
