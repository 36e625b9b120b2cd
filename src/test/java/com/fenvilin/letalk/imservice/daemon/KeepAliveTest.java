/*
 * Runs under Robolectric with a plain Application. It checks that the WakeUpReceiver broadcast
 * starts the service class registered with DaemonManager. It also checks that the AbsWorkService
 * base calls startWork and onStopWork according to what its subclass answers. Work is a minimal
 * subclass whose fields record the callbacks, so the tests read counts instead of side effects.
 * Each test calls DaemonManager.initialize first, as the daemon needs the service class and
 * interval before any start.
 */
package com.fenvilin.letalk.imservice.daemon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prisalor.daemon.WakeUpReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The keep-alive daemon restarts the IM work service, which starts its work once and stops it when asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAliveTest {

    /**
     * The stop and running flags are what the base class asks through shouldStopService and
     * isWorkRunning on each start command; started and stopped count the callbacks made in reply.
     */
    public static class Work extends AbsWorkService {
        boolean stop;
        boolean running;
        int started;
        int stopped;

        @Override
        public Boolean shouldStopService(Intent intent, int flags, int startId) {
            return stop;
        }

        @Override
        public void startWork(Intent intent, int flags, int startId) {
            started++;
            running = true;
        }

        @Override
        public void onStopWork(Intent intent, int flags, int startId) {
            stopped++;
            running = false;
        }

        @Override
        public Boolean isWorkRunning(Intent intent, int flags, int startId) {
            return running;
        }

        @Override
        public IBinder onBindWork(Intent intent, Void v) {
            // A fresh Binder is enough for binding; no test here reads it.
            return new Binder();
        }

        @Override
        public void onServiceKilled(Intent rootIntent) {
        }
    }

    @Test
    public void wakeUpBroadcastRestartsTheWorkService() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is expected to start the class registered here, so initialize must come
        // before the broadcast.
        DaemonManager.initialize(app, Work.class, 360000);
        // A boot broadcast serves as the wake-up trigger; the shadow application records the
        // started service instead of running it.
        new WakeUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Work.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startCommandsStartWorkOnceAndStopItWhenAsked() {
        DaemonManager.initialize(RuntimeEnvironment.getApplication(), Work.class, 360000);
        ServiceController<Work> controller = Robolectric.buildService(Work.class).create();
        Work work = controller.get();
        // Trace: the first command finds running false and calls startWork, which sets running
        // true; the second finds the work running and skips it, so started stays 1.
        controller.startCommand(0, 1);
        controller.startCommand(0, 2);
        assertEquals(1, work.started);
        // With stop set, the third command goes to onStopWork instead, so stopped reaches 1.
        work.stop = true;
        controller.startCommand(0, 3);
        assertEquals(1, work.stopped);
    }
}
