package com.fenvilin.letalk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.http.entity.oa.OrgUserInfo;
import com.fenvilin.letalk.http.entity.oa.form.FormGroup;
import com.fenvilin.letalk.imservice.event.FormEvent;
import com.fenvilin.letalk.imservice.event.OaUserEvent;
import com.fenvilin.stubserver.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The OA calls over the stub server: the approval-form templates the sample teacher may fill, and
 * the teacher's OA (sign-in) info, reach the listeners parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class OaRepositoryTest {

    public static class Events {
        final List<Object> received = new CopyOnWriteArrayList<>();

        public void onEvent(FormEvent event) {
            received.add(event);
        }

        public void onEvent(OaUserEvent event) {
            received.add(event);
        }
    }

    private StubServers servers;
    private final Events events = new Events();

    @Before
    public void logIn() throws Exception {
        servers = StartDriver.startServersLoggedIn();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() throws Exception {
        EventBus.getDefault().unregister(events);
        servers.stop();
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 250 && events.received.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.received.remove(0);
    }

    @Test
    public void theFormTemplatesTheTeacherMayFill() throws Exception {
        OaFormRepository.getInstance().reqFormList(1, 11, 10001);
        FormEvent event = (FormEvent) await();
        assertEquals(FormEvent.FormAction.GET_FORM_LIST_SUCCESS, event.getAction());
        List<FormGroup> groups = event.getForms();
        assertEquals(2, groups.size());
        assertEquals("人事", groups.get(0).getGroupName());
        assertEquals(2, groups.get(0).getFormList().size());
        assertEquals(102, groups.get(0).getFormList().get(1).getTemplateId());
        assertEquals("报销", groups.get(1).getFormList().get(0).getTemplateName());
    }

    @Test
    public void theTeachersOaInfoAndAUserInNoOrganisation() throws Exception {
        OaSignRepository.getInstance().queryOaUserInfo(10001);
        OaUserEvent event = (OaUserEvent) await();
        assertEquals(OaUserEvent.Status.GET_OA_USER_SUCCESS, event.getStatus());
        OrgUserInfo info = event.getOaEntity();
        assertEquals("教务处", info.getDptName());
        assertEquals(10001, info.getLekeUserId());
        assertEquals(1, info.getDptList().size());
        assertSame(info, OaSignRepository.getInstance().getOaUserInfo());
        // the organisation's address book is read next
        assertEquals(OaUserEvent.Status.GET_OA_ORG_LAYER_SUCCESS, ((OaUserEvent) await()).getStatus());

        events.received.clear();
        OaSignRepository.getInstance().queryOaUserInfo(10002);
        assertEquals(OaUserEvent.Status.GET_OA_USER_FAIL, ((OaUserEvent) await()).getStatus());
    }
}
