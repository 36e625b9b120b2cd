// Stand-in for the app's HTTP API servers, the part of the chat, contact and group screens: the user search for adding friends, the system-fault notice, and chat messages kept as favorites.
package com.fenvilin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactStore {

    /** The system-fault notice {title, content} shown once at the app's start; null while there is none. */
    public volatile JsonObject faultNotice;

    /**
     * {@code user.findUserInfoForFriend {content, curPage, pageSize}}: up to pageSize users other than the asker
     * whose login name, name or phone contains content; datas {@code {userList}}, each as ContactEntity reads it.
     */
    JsonObject findForFriend(UserStore users, long asker, String content, int pageSize) {
        JsonArray list = new JsonArray();
        for (UserStore.User user : users.all()) {
            if (user.id != asker && content != null && !content.isEmpty() && list.size() < pageSize
                    && (user.loginName.contains(content) || user.userName.contains(content) || user.phone.contains(content))) {
                list.add(ApiServer.baseInfo(user));
            }
        }
        JsonObject datas = new JsonObject();
        datas.add("userList", list);
        return datas;
    }

    /** A profile as FriendInfoFragment reads it: datas {@code {tutorInfo}} from a user's detail {@code {info}}. */
    JsonObject tutorInfo(JsonObject detail) {
        JsonObject datas = new JsonObject();
        datas.add("tutorInfo", detail.get("info"));
        return datas;
    }

    /**
     * {@code notice.appendMessageToStore {fromId, fromName, type, content[, groupId, groupName]}}: the message
     * put first among the user's favorites, with the id, key, owner and time (in seconds) {@code notice.findStroeMessage} lists.
     */
    JsonObject storeFavorite(Map<Long, List<JsonObject>> favorites, long userId, JsonObject message) {
        JsonObject item = message.deepCopy();
        item.addProperty("id", UUID.randomUUID().toString());
        item.addProperty("key", "fav" + item.get("id").getAsString());
        item.addProperty("userId", userId);
        item.addProperty("timestamp", System.currentTimeMillis() / 1000);
        item.addProperty("isDeleted", false);
        favorites.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<>()).add(0, item);
        return new JsonObject();
    }
}
