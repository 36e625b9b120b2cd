/*
 * Holds the result of OrgSelectionManager.getSelection: the selected users and the ids of selected
 * departments, both null until getSelection finds a group.
 */
package com.fenvilin.letalk.ui.activity.org.model;

import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;

import java.util.List;

public class SelectionSnapshot {

    public List<UserDeptInfo> users;
    public List<Integer> ids;

    public List<UserDeptInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserDeptInfo> users) {
        this.users = users;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
