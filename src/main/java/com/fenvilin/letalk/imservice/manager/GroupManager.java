package com.fenvilin.letalk.imservice.manager;

import com.fenvilin.letalk.datebase.DatabaseManager;
import com.fenvilin.letalk.datebase.entity.GroupEntity;
import com.fenvilin.letalk.datebase.entity.GroupMemberEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The user's groups and their members, kept in memory over the per-user database. Changes are
 * announced as {@link GroupEvent}s.
 */
public class GroupManager extends BaseManager {

    private static GroupManager instance = new GroupManager();

    private final Map<Long, GroupEntity> groups = new ConcurrentHashMap<>();
    /** Groups in which talking is forbidden. */
    private final List<Long> forbiddenGroupIds = new CopyOnWriteArrayList<>();
    private volatile boolean loading;

    public static GroupManager getInstance() {
        return instance;
    }

    private GroupManager() {
    }

    @Override
    public void onInit() {
        groups.clear();
        forbiddenGroupIds.clear();
        loading = false;
    }

    /** A stored login: the groups come from the database. */
    public void start() {
        loadFromDatabase();
    }

    /** A new login: the database of this user is open now. */
    public void refresh() {
        loadFromDatabase();
    }

    /** The message server is back: read the groups again. */
    public void reload() {
        loadFromDatabase();
    }

    public void release() {
        onInit();
    }

    private void loadFromDatabase() {
        groups.clear();
        List<GroupEntity> saved = DatabaseManager.getInstance().getGroupList();
        if (saved != null) {
            for (GroupEntity group : saved) {
                groups.put(group.getPeerId(), group);
            }
        }
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_OK));
    }

    public GroupEntity getGroup(long groupId) {
        GroupEntity group = groups.get(groupId);
        if (group == null) {
            group = DatabaseManager.getInstance().getGroupById(groupId);
            if (group != null) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    public GroupMemberEntity getGroupMember(long groupId, long userId) {
        GroupEntity group = groups.get(groupId);
        if (group != null && group.getMemberList() != null) {
            for (GroupMemberEntity member : group.getMemberList()) {
                if (member.getPeerId() == userId) {
                    return member;
                }
            }
        }
        return DatabaseManager.getInstance().getGroupMember(groupId, userId);
    }

    public GroupMemberEntity findGroupMember(long groupId, long userId) {
        return getGroupMember(groupId, userId);
    }

    public List<Long> getForbiddenGroupIds() {
        return forbiddenGroupIds;
    }

    /** The user has left the group (or it was dissolved): its data goes. */
    public void deleteGroupData(long groupId, long userId) {
        groups.remove(groupId);
        forbiddenGroupIds.remove(Long.valueOf(groupId));
        DatabaseManager.getInstance().deleteGroupMembers(Collections.singleton(groupId), userId);
        DatabaseManager.getInstance().deleteGroup(groupId);
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_REMOVE, groupId));
    }

    /** The mute setting of a group changed (here or on another device); shield is 1 or 0. */
    public void applyShieldStatus(long groupId, int shield) {
        GroupEntity group = getGroup(groupId);
        if (group == null || group.getShieldStatus() == shield) {
            return;
        }
        group.setShieldStatus(shield);
        DatabaseManager.getInstance().saveGroups(Collections.singletonList(group));
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED, group));
    }

    public void notifyGroupsUpdated() {
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Result.GROUP_INFO_UPDATED));
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
