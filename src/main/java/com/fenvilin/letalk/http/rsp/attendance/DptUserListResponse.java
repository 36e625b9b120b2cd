/*
 * Reads a JSON array of department members and builds two parallel lists from it: UserDeptInfo
 * objects with department id, user id and name, and protobuf Item objects carrying the department
 * id in flags and the user id in id. Both lists grow together, so index i in one matches index i
 * in the other.
 */
package com.fenvilin.letalk.http.rsp.attendance;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.fenvilin.letalk.http.response.BaseResponse;
import com.fenvilin.letalk.protobuf.LetalkDeliveryMessages.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门人员列表
 */
public class DptUserListResponse extends BaseResponse {

    /**
     * Both lists start empty, so with a null body the getters return empty lists rather than null.
     */
    private List<UserDeptInfo> dptUsers = new ArrayList<>();
    private List<Item> dptUserProtos = new ArrayList<>();

    @Override
    public void parseJson(JsonElement jsonElement) {
        if (jsonElement != null) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                // Every entry needs dptId, lekeUserId and userName; a missing key makes get return
                // null and the call on it throw.
                int dptId = jsonObject.get("dptId").getAsInt();
                long lekeUserId = jsonObject.get("lekeUserId").getAsLong();
                String userName = jsonObject.get("userName").getAsString();
                UserDeptInfo info = new UserDeptInfo();
                Item item = new Item();
                item.flags = dptId;
                item.id = lekeUserId;
                info.setDptId(dptId);
                info.setLekeUserId(lekeUserId);
                info.setUserName(userName);
                dptUsers.add(info);
                dptUserProtos.add(item);
            }
        }
    }

    public List<UserDeptInfo> getDptUsers() {
        return dptUsers;
    }

    public List<Item> getDptUserProtos() {
        return dptUserProtos;
    }
}
