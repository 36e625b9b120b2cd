package com.fenvilin.letalk.http.entity.oa.form;

import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The people picked in the organisation picker ("select_dp_info" result, JSON).
 */
public class FormItemResponse {

    @SerializedName("users")
    private List<UserDeptInfo> users;

    public List<UserDeptInfo> getUsers() {
        return users;
    }
}
