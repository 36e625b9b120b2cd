package com.fenvilin.letalk.imservice.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.datebase.entity.ContactEntity;
import com.fenvilin.letalk.imservice.event.GroupEvent;
import com.fenvilin.stubserver.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The group jobs over the stub servers, "demo" logged in: a group is made, gets a member, is
 * renamed, on the server and here.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    private static final long STUDENT = 10002;

    private StubServers servers;
    private final Events events = new Events();

    public static class Events {
        final List<GroupEvent> received = new CopyOnWriteArrayList<>();

        public void onEvent(GroupEvent event) {
            received.add(event);
        }

        GroupEvent await(final GroupEvent.Result result) throws Exception {
            ChatJobTest.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(result) != null;
                }
            });
            return find(result);
        }

        private GroupEvent find(GroupEvent.Result result) {
            for (GroupEvent event : received) {
                if (event.getResult() == result) {
                    return event;
                }
            }
            return null;
        }
    }

    @Before
    public void logIn() throws Exception {
        servers = StartDriver.startServers();
        ChatJobTest.logInAsDemo();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(events);
        servers.stop();
    }

    @Test
    public void aNewGroupGetsAMember() throws Exception {
        long groupId = createGroup();
        ContactEntity student = new ContactEntity();
        student.setPeerId(STUDENT);
        GroupManager.getInstance().addGroupMembers(groupId, Collections.singleton(student));

        GroupEvent added = events.await(GroupEvent.Result.GROUP_MEMBER_CHANGE_SUCCESS);
        assertEquals(Collections.singletonList(STUDENT), added.getMemberIds());
        assertTrue(servers.im.groups.get(groupId).members.contains(STUDENT));
        assertEquals(2, GroupManager.getInstance().getGroupMemberInfoList(groupId).size());
    }

    @Test
    public void aGroupIsRenamed() throws Exception {
        long groupId = createGroup();
        GroupManager.getInstance().modifyGroupName(IMLoginManager.getInstance().getPeerId(), groupId, "三年级家长");

        events.await(GroupEvent.Result.GROUP_NAME_MODIFY_OK);
        assertEquals("三年级家长", servers.im.groups.get(groupId).name);
        assertEquals("三年级家长", GroupManager.getInstance().getGroup(groupId).getMainName());
    }

    private long createGroup() throws Exception {
        GroupManager.getInstance().createTempGroup("教研组", Collections.<Long>emptySet());
        GroupEvent created = events.await(GroupEvent.Result.GROUP_CREATE_OK);
        assertEquals("教研组", created.getGroup().getMainName());
        return created.getGroupId();
    }
}
