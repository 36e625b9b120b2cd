/*
 * A JUnit rule, Events, starts the stub servers with the sample teacher logged in and registers
 * itself on EventBus's default bus before each test, then unregisters and stops the servers after
 * it. Subclasses add onEvent methods that collect the events they care about into one thread-safe
 * list, and await polls the main looper until one is there. Each test starts a repository request
 * and reads the events it causes in order of arrival.
 */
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * The OA calls over the stub server: the approval-form templates the sample teacher may fill, and
 * the teacher's OA (sign-in) info, reach the listeners parsed.
 */
@RunWith(RobolectricTestRunner.class)
public class OaRepositoryTest {

    /**
     * The stub servers with the sample teacher logged in, for each test; what is posted meanwhile
     * to a subclass's onEvent methods is received.
     */
    public static class Events extends ExternalResource {
        /**
         * EventBus may call onEvent on the thread that posted the event rather than the test's
         * thread, so the list must stand adding on one thread while the test removes on another.
         */
        final List<Object> received = new CopyOnWriteArrayList<>();
        private StubServers servers;

        @Override
        protected void before() throws IOException {
            servers = StartDriver.startServersLoggedIn();
            // register(this) looks up the onEvent methods of the object's runtime class, so it is
            // the subclass's handlers that receive events.
            EventBus.getDefault().register(this);
        }

        @Override
        protected void after() {
            // Unregistering first keeps this rule instance from collecting events of later tests,
            // which share the same default bus.
            EventBus.getDefault().unregister(this);
            try {
                servers.stop();
            } catch (IOException e) {
                // after() cannot throw a checked exception, so a failure to stop the servers is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        }

        /** The first event received, waited for. */
        Object await() throws InterruptedException {
            // Waits at most 250 times 20 ms, about 5 seconds, idling the main looper each round so
            // callbacks posted there run.
            for (int i = 0; i < 250 && received.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Removing index 0 hands events out oldest first, so repeated awaits read them in
            // posting order; if nothing arrived in time the list is empty and remove(0) throws
            // IndexOutOfBoundsException, failing the test.
            return received.remove(0);
        }
    }

    /**
     * The rule used here: it collects both the form events and the OA user events.
     */
    public static class OaEvents extends Events {
        public void onEvent(FormEvent event) {
            received.add(event);
        }

        public void onEvent(OaUserEvent event) {
            received.add(event);
        }
    }

    @Rule
    public final OaEvents events = new OaEvents();

    @Test
    public void theFormTemplatesTheTeacherMayFill() throws Exception {
        OaFormRepository.getInstance().reqFormList(1, 11, 10001);
        FormEvent event = (FormEvent) events.await();
        assertEquals(FormEvent.FormAction.GET_FORM_LIST_SUCCESS, event.getAction());
        List<FormGroup> groups = event.getForms();
        // The stub answers with two groups; the first holds two templates, the second of which has
        // template id 102.
        assertEquals(2, groups.size());
        assertEquals("人事", groups.get(0).getGroupName());
        assertEquals(2, groups.get(0).getFormList().size());
        assertEquals(102, groups.get(0).getFormList().get(1).getTemplateId());
        assertEquals("报销", groups.get(1).getFormList().get(0).getTemplateName());
    }

    @Test
    public void theTeachersOaInfoAndAUserInNoOrganisation() throws Exception {
        // A successful query for user 10001 posts two events: the user info first, then the
        // organisation layer read after it.
        OaSignRepository.getInstance().queryOaUserInfo(10001);
        OaUserEvent event = (OaUserEvent) events.await();
        assertEquals(OaUserEvent.Status.GET_OA_USER_SUCCESS, event.getStatus());
        OrgUserInfo info = event.getOaEntity();
        assertEquals("教务处", info.getDptName());
        assertEquals(10001, info.getLekeUserId());
        assertEquals(1, info.getDptList().size());
        // assertSame shows the repository keeps the very object it posted, not a copy.
        assertSame(info, OaSignRepository.getInstance().getOaUserInfo());
        // the organisation's address book is read next
        assertEquals(OaUserEvent.Status.GET_OA_ORG_LAYER_SUCCESS, ((OaUserEvent) events.await()).getStatus());

        // Anything still queued is dropped so the next await sees only the answer for 10002.
        events.received.clear();
        // User 10002 belongs to no organisation, so the query ends in GET_OA_USER_FAIL.
        OaSignRepository.getInstance().queryOaUserInfo(10002);
        assertEquals(OaUserEvent.Status.GET_OA_USER_FAIL, ((OaUserEvent) events.await()).getStatus());
    }
}
