/*
 * Bundles two selection snapshots for choosing people. One is a list of maps from string keys to
 * UserDeptInfo for users, the other a list of maps from integer keys to SelectionState for
 * departments. Both lists stay null until set, and the setters store the given references as they
 * are.
 */
package com.fenvilin.letalk.http.entity.oa;

import com.fenvilin.letalk.ui.activity.org.model.SelectionState;

import java.util.List;
import java.util.Map;

/**
 * oa选人选中状态
 */

public class OaSelectionGroup {

    private List<Map<String, UserDeptInfo>> userGroups;
    private List<Map<Integer, SelectionState>> deptGroups;

    public List<Map<String, UserDeptInfo>> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<Map<String, UserDeptInfo>> userGroups) {
        this.userGroups = userGroups;
    }

    public List<Map<Integer, SelectionState>> getDeptGroups() {
        return deptGroups;
    }

    public void setDeptGroups(List<Map<Integer, SelectionState>> deptGroups) {
        this.deptGroups = deptGroups;
    }
}
