/*
 * Tracks which departments and users are ticked, per group id, as a process-wide singleton. load
 * seeds a group from a server response. updateSelection and setAllSelected change statuses.
 * applyState copies the stored statuses onto a response, and getSelection and getSelectedCount
 * total the ticks across every group. Each group holds a list of one-entry maps: dptId to
 * SelectionState for departments, and user id string to UserDeptInfo for users. Statuses are plain
 * ints: 1 selected, 2 partly selected, and 3, which load sets for users already in a group
 * session.
 */
package com.fenvilin.letalk.ui.activity.org.manager;

import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.datebase.entity.SessionEntity;
import com.fenvilin.letalk.http.entity.oa.DepartInfo;
import com.fenvilin.letalk.http.entity.oa.OAUnSignInfo;
import com.fenvilin.letalk.http.entity.oa.OaSelectionGroup;
import com.fenvilin.letalk.http.entity.oa.UserDeptInfo;
import com.fenvilin.letalk.http.rsp.attendance.OAUnSignListResponse;
import com.fenvilin.letalk.ui.activity.org.model.SelectionSnapshot;
import com.fenvilin.letalk.ui.activity.org.model.SelectionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrgSelectionManager {

    private static volatile OrgSelectionManager instance;
    /**
     * Maps each group id to its selection. updateSelection and setAllSelected replace entries
     * rather than merge them, and only removeGroup and clear remove them.
     */
    private Map<Integer, OaSelectionGroup> groups = new HashMap<>();
    /**
     * The response passed to the most recent load, whatever id it came with; setAllSelected
     * rebuilds groups from it.
     */
    private OAUnSignListResponse orgInfo;
    /**
     * A plain list of ids kept apart from groups; duplicates are allowed.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public static OrgSelectionManager getInstance() {
        if (instance == null) {
            synchronized (OrgSelectionManager.class) {
                if (instance == null) {
                    instance = new OrgSelectionManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void load(int id, OAUnSignListResponse orgInfo, SessionEntity sessionEntity) {
        this.orgInfo = orgInfo;
        if (groups.get(id) == null) {
            OaSelectionGroup group = new OaSelectionGroup();
            List<DepartInfo> departInfos = orgInfo.getDptList();
            List<Map<Integer, SelectionState>> depts = new ArrayList<>();
            if (departInfos != null) {
                int size = departInfos.size();
                for (int i = 0; i < size; i++) {
                    DepartInfo departInfo = departInfos.get(i);
                    Map<Integer, SelectionState> data = new HashMap<>();
                    SelectionState selectionState = new SelectionState();
                    selectionState.setCount(departInfo.getCount());
                    selectionState.setStatus(0);
                    data.put(departInfo.getDptId(), selectionState);
                    depts.add(data);
                }
            }
            group.setDeptGroups(depts);
            List<OAUnSignInfo> unSignInfos = orgInfo.getUserList();
            List<Map<String, UserDeptInfo>> users = new ArrayList<>();
            if (unSignInfos != null) {
                int size = unSignInfos.size();
                for (int i = 0; i < size; i++) {
                    OAUnSignInfo unSignInfo = unSignInfos.get(i);
                    Map<String, UserDeptInfo> datas = new HashMap<>();
                    UserDeptInfo userDeptInfo = new UserDeptInfo();
                    userDeptInfo.setDptId(id);
                    // When the session is a group, each user whose id matches a member's peer id
                    // gets status 3; other users get no status set here.
                    if (sessionEntity != null && sessionEntity instanceof GroupEntity) {
                        List<GroupMemberEntity> memberEntities = ((GroupEntity)sessionEntity).getMemberList();
                        // The member list must not be null here, because its size is read
                        // directly.
                        int msize = memberEntities.size();
                        for (int j = 0; j < msize; j++) {
                            if (unSignInfo.getLekeUserId().equals(String.valueOf(memberEntities.get(j).getPeerId()))) {
                                userDeptInfo.setStatus(3);
                            }
                        }
                    } else {
                        userDeptInfo.setStatus(0);
                    }
                    // The user id string must parse as a long. Otherwise NumberFormatException
                    // ends the load before the group is stored.
                    userDeptInfo.setLekeUserId(Long.parseLong(unSignInfo.getLekeUserId()));
                    userDeptInfo.setJoinTime(unSignInfo.getOrgId());
                    userDeptInfo.setUserName(unSignInfo.getName());
                    datas.put(unSignInfo.getLekeUserId(), userDeptInfo);
                    users.add(datas);
                }
            }
            group.setUserGroups(users);
            groups.put(id, group);
        }
    }

    @SuppressWarnings("unchecked")
    public void updateSelection(int id, int dptId, int statusDpt, String lekeUserId, int statusUser) {
        if (groups != null) {
            OaSelectionGroup group = groups.get(id);
            OaSelectionGroup oaSelectionGroup = new OaSelectionGroup();
            List<Map<Integer, SelectionState>> depts = group.getDeptGroups();
            if (depts != null) {
                int size = depts.size();
                for (int i = 0; i < size; i++) {
                    Map<Integer, SelectionState> map = depts.get(i);
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, SelectionState> entry = (Map.Entry<Integer, SelectionState>) iterator.next();
                        // The Integer key is unboxed for == against the int dptId, so this
                        // compares values, not references.
                        if (entry.getKey() == dptId) {
                            SelectionState state = entry.getValue();
                            state.setStatus(statusDpt);
                            // Re-putting an existing key only replaces its value, which HashMap
                            // does not treat as a structural change, so the iterator keeps
                            // working.
                            map.put(dptId, state);
                        }
                    }
                    depts.set(i, map);
                }
            }
            oaSelectionGroup.setDeptGroups(depts);

            List<Map<String, UserDeptInfo>> users = group.getUserGroups();
            if (users != null) {
                int size = users.size();
                for (int i = 0; i < size; i++) {
                    Map<String, UserDeptInfo> map = users.get(i);
                    for (Map.Entry<String, UserDeptInfo> entry : map.entrySet()) {
                        // When lekeUserId is null, no user matches.
                        if (entry.getKey().equals(lekeUserId)) {
                            UserDeptInfo userDeptInfo = entry.getValue();
                            userDeptInfo.setStatus(statusUser);
                            map.put(entry.getKey(), userDeptInfo);
                        }
                    }
                    users.set(i, map);
                }
            }
            oaSelectionGroup.setUserGroups(users);

            groups.put(id, oaSelectionGroup);
        }
    }

    @SuppressWarnings("unchecked")
    public void setAllSelected(int id, boolean status) {
        if (orgInfo != null) {
            // The dialog list in OrgInfoManager is cleared and, when status is true, refilled with
            // every department of orgInfo, so it mirrors the departments ticked here.
            OrgInfoManager.getInstance().clearDialogDeparts();
            OaSelectionGroup group = new OaSelectionGroup();
            List<DepartInfo> departInfos = orgInfo.getDptList();
            List<Map<Integer, SelectionState>> depts = new ArrayList<>();
            if (departInfos != null) {
                int size = departInfos.size();
                for (int i = 0; i < size; i++) {
                    DepartInfo departInfo = departInfos.get(i);
                    Map<Integer, SelectionState> data = new HashMap<>();
                    SelectionState selectionState = new SelectionState();
                    selectionState.setStatus(status ? 1: 0);
                    selectionState.setCount(departInfo.getCount());
                    data.put(departInfo.getDptId(), selectionState);
                    depts.add(data);
                    if (selectionState.getStatus() == 1) {
                        OrgInfoManager.getInstance().addDialogDepart(departInfo); // 增加部门
                    }
                }
            }
            group.setDeptGroups(depts);

            List<OAUnSignInfo> unSignInfos = orgInfo.getUserList();
            List<Map<String, UserDeptInfo>> users = new ArrayList<>();
            if (unSignInfos != null) {
                int size = unSignInfos.size();
                for (int i = 0; i < size; i++) {
                    OAUnSignInfo unSignInfo = unSignInfos.get(i);
                    Map<String, UserDeptInfo> datas = new HashMap<>();
                    UserDeptInfo userDeptInfo = new UserDeptInfo();
                    userDeptInfo.setDptId(id);
                    userDeptInfo.setJoinTime(unSignInfo.getOrgId());
                    userDeptInfo.setLekeUserId(Long.parseLong(unSignInfo.getLekeUserId()));
                    // Here the 3 comes from the response's selected flag, not from the session
                    // members as it does in load.
                    if (unSignInfo.getSelected() != 3) {
                        userDeptInfo.setStatus(status ? 1: 0);
                    } else {
                        userDeptInfo.setStatus(3);
                    }

                    userDeptInfo.setUserName(unSignInfo.getName());
                    datas.put(unSignInfo.getLekeUserId(), userDeptInfo);
                    users.add(datas);
                }
            }
            group.setUserGroups(users);
            groups.put(id, group);
        }
    }

    @SuppressWarnings("unchecked")
    public OAUnSignListResponse applyState(int id, OAUnSignListResponse response) {
        OaSelectionGroup group = groups.get(id);
        if (group != null) {
            List<OAUnSignInfo> unSignInfos = response.getUserList();
            List<Map<String, UserDeptInfo>> users = group.getUserGroups();
            if (unSignInfos != null) {
                int size = unSignInfos.size();
                for (int i = 0; i < size; i++) {
                    OAUnSignInfo unSignInfo = unSignInfos.get(i);
                    if (users != null) {
                        int msize = users.size();
                        for (int j = 0; j < msize; j++) {
                            Map<String, UserDeptInfo> map = users.get(j);
                            for (Map.Entry<String, UserDeptInfo> entry : map.entrySet()) {
                                if (entry.getKey().equals(unSignInfo.getLekeUserId())) {
                                    UserDeptInfo userDeptInfo = entry.getValue();
                                    unSignInfo.setSelected(userDeptInfo.getStatus());
                                    unSignInfos.set(i, unSignInfo);
                                }
                            }
                        }
                    }
                }

                response.setUserList(unSignInfos);
            }

            List<DepartInfo> departInfos = response.getDptList();
            List<Map<Integer, SelectionState>> depts = group.getDeptGroups();
            if (departInfos != null) {
                int size = departInfos.size();
                for (int i = 0; i < size; i++) {
                    DepartInfo departInfo = departInfos.get(i);
                    if (depts != null) {
                        int dsize = depts.size();
                        for (int j = 0; j < dsize; j++) {
                            Map<Integer, SelectionState> map = depts.get(j);
                            for (Map.Entry<Integer, SelectionState> entry : map.entrySet()) {
                                if (entry.getKey() == departInfo.getDptId()) {
                                    SelectionState selectionState = entry.getValue();
                                    // A department's own group, keyed by its dptId, overrides its
                                    // stored status: every entry done gives 1, any tick gives 2,
                                    // and otherwise the stored status is used. Example: if group
                                    // 12 exists with one of three users at 1, department 12 is
                                    // shown as 2; if no group 12 was ever loaded, its status in
                                    // group id is used.
                                    if (getInstance().isAllSelected(departInfo.getDptId())) {
                                        departInfo.setSelected(1);
                                    } else if (getInstance().hasAnySelected(departInfo.getDptId())) {
                                        departInfo.setSelected(2);
                                    } else {
                                        departInfo.setSelected(selectionState.getStatus());
                                    }

                                    departInfos.set(i, departInfo);
                                }
                            }
                        }
                    }
                }

                response.setDptList(departInfos);
            }
        }
        return response;
    }

    @SuppressWarnings("unchecked")
    public boolean isAllSelected(int id) {
        if (groups != null) {
            OaSelectionGroup group = groups.get(id);
            if (group == null) {
                return false;
            }
            List<Map<Integer, SelectionState>> deptGroups = group.getDeptGroups();
            List<Map<String, UserDeptInfo>> userGroups = group.getUserGroups();
            if ((deptGroups == null || deptGroups.size() == 0) && (userGroups == null || userGroups.size() == 0)) {
                return false;
            }
            if (deptGroups != null) {
                int size = deptGroups.size();
                for (int i = 0; i < size; i++) {
                    Map<Integer, SelectionState> map = deptGroups.get(i);
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, SelectionState> entry = (Map.Entry<Integer, SelectionState>) iterator.next();
                        SelectionState state = entry.getValue();
                        if (state.getStatus() != 1) {
                            return false;
                        }
                    }

                }

            }

            if (userGroups != null) {
                int size = userGroups.size();
                for (int i = 0; i < size; i++) {
                    Map<String, UserDeptInfo> map = userGroups.get(i);
                    Iterator iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, UserDeptInfo> entry = (Map.Entry<String, UserDeptInfo>) iterator.next();
                        UserDeptInfo userDeptInfo = entry.getValue();
                        if (userDeptInfo.getStatus() != 1 && userDeptInfo.getStatus() != 3) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns true on the first department at 1 or 2 or the first user at 1. Users at 3 do not
     * count, so a group with only status-3 users reports false here while isAllSelected reports
     * true.
     */
    public boolean hasAnySelected(int id) {
        if (groups != null) {
            OaSelectionGroup group = groups.get(id);
            if (group != null) {
                List<Map<Integer, SelectionState>> deptGroups = group.getDeptGroups();
                List<Map<String, UserDeptInfo>> userGroups = group.getUserGroups();
                if ((deptGroups != null && deptGroups.size() != 0) || (userGroups != null && userGroups.size() != 0)) {
                    if (deptGroups != null) {
                        int size = deptGroups.size();
                        for (int i = 0; i < size; i++) {
                            Map<Integer, SelectionState> map = deptGroups.get(i);
                            for (Map.Entry<Integer, SelectionState> entry : map.entrySet()) {
                                SelectionState state = entry.getValue();
                                if (state.getStatus() == 1 || state.getStatus() == 2) {
                                    return true;
                                }
                            }

                        }

                    }

                    if (userGroups != null) {
                        int size = userGroups.size();
                        for (int i = 0; i < size; i++) {
                            Map<String, UserDeptInfo> map = userGroups.get(i);
                            for (Map.Entry<String, UserDeptInfo> entry : map.entrySet()) {
                                UserDeptInfo userDeptInfo = entry.getValue();
                                if (userDeptInfo.getStatus() == 1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public SelectionSnapshot getSelection() {
        SelectionSnapshot selectionSnapshot = new SelectionSnapshot();
        List<Integer> depts = new ArrayList<>();
        List<UserDeptInfo> users = new ArrayList<>();
        for (Map.Entry<Integer, OaSelectionGroup> entryGroup : groups.entrySet()) {
            if (entryGroup != null && entryGroup.getValue() != null && entryGroup.getValue() instanceof OaSelectionGroup) {
                List<Map<Integer, SelectionState>> deptGroups = entryGroup.getValue().getDeptGroups();
                if (deptGroups != null) {
                    int size = deptGroups.size();
                    for (int i = 0; i < size; i++) {
                        Map<Integer, SelectionState> map = deptGroups.get(i);
                        for (Map.Entry<Integer, SelectionState> entry : map.entrySet()) {
                            SelectionState state = entry.getValue();
                            if (state.getStatus() == 1) {
                                depts.add(entry.getKey());
                            }
                        }
                    }
                }

                List<Map<String, UserDeptInfo>> userGroups = entryGroup.getValue().getUserGroups();
                if (userGroups != null) {
                    int size = userGroups.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, UserDeptInfo> map = userGroups.get(i);
                        for (Map.Entry<String, UserDeptInfo> entry : map.entrySet()) {
                            UserDeptInfo userDeptInfo = entry.getValue();
                            if (userDeptInfo.getStatus() == 1) {
                                users.add(userDeptInfo);
                            }
                        }
                    }
                }
                // The same two lists are set again for each group, so after the loop they hold the
                // totals from all groups.
                selectionSnapshot.setUsers(users);
                selectionSnapshot.setIds(depts);
            }
        }
        return selectionSnapshot;
    }

    /**
     * A selected department counts as its member count and a selected user counts as one. Example:
     * one department with count 8 at 1 plus two users at 1 gives 10; departments at 2 and users at
     * 3 add nothing.
     */
    public int getSelectedCount() {
        int count = 0;
        for (Map.Entry<Integer, OaSelectionGroup> entryGroup : groups.entrySet()) {
            if (entryGroup != null && entryGroup.getValue() != null && entryGroup.getValue() instanceof OaSelectionGroup) {
                List<Map<Integer, SelectionState>> deptGroups = entryGroup.getValue().getDeptGroups();
                if (deptGroups != null) {
                    int size = deptGroups.size();
                    for (int i = 0; i < size; i++) {
                        Map<Integer, SelectionState> map = deptGroups.get(i);
                        for (Map.Entry<Integer, SelectionState> entry : map.entrySet()) {
                            SelectionState state = entry.getValue();
                            if (state.getStatus() == 1) {
                                count += state.getCount();
                            }
                        }
                    }
                }

                List<Map<String, UserDeptInfo>> userGroups = entryGroup.getValue().getUserGroups();
                if (userGroups != null) {
                    int size = userGroups.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, UserDeptInfo> map = userGroups.get(i);
                        for (Map.Entry<String, UserDeptInfo> entry : map.entrySet()) {
                            UserDeptInfo userDeptInfo = entry.getValue();
                            if (userDeptInfo.getStatus() == 1) {
                                count += 1;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    public void removeGroup(int id) {
        if (groups != null) {
            groups.remove(id);
        }
    }

    public void addSelectedId(int id) {
        selectedIds.add(id);
    }

    public void clearSelectedIds() {
        selectedIds.clear();
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Drops every group and orgInfo, so setAllSelected does nothing until the next load;
     * selectedIds is kept.
     */
    public void clear() {
        groups.clear();
        orgInfo = null;
    }

    /**
     * Returns the live map; SelectAdapter iterates it while calling updateSelection.
     */
    public Map<Integer, OaSelectionGroup> getGroups() {
        return groups;
    }
}
