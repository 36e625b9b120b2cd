/*
 * Carries a list of departments and a list of users as public fields, which the setters fill
 * together or separately.
 */
package com.fenvilin.letalk.ui.activity.org.model;

import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;

import java.util.List;

public class SelectionPayload {

    public List<DepartInfo> departs;
    public List<UserDeptInfo> users;

    public void setDeparts(List<DepartInfo> departs) {
        this.departs = departs;
    }

    public void setUsers(List<UserDeptInfo> users) {
        this.users = users;
    }
}
