package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenvilin.letalk.http.ServerConfig;
import com.fenvilin.stubserver.ClassServer;
import com.fenvilin.stubserver.UserStore;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.lekemobileclassmainmodule.login.LoginManager;
import com.meltavel.mobilemiddle.socket.socketdata.login.bean.LoginEnterClassData;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * The stub class server on port 80 (the app's) of its own loopback address, as test classes run
 * in parallel; its HTTP calls behind the app's host setting; entering its lessons from an activity.
 */
public final class ClassDriver {

    public final ClassServer classes = new ClassServer(new UserStore());
    private final HttpServer http;

    public ClassDriver(String address) throws IOException {
        classes.start(InetAddress.getByName(address), 80);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            if (!classes.handle(exchange)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        http.start();
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** The sample student enters the lesson; returns the activity it was entered from. */
    public Activity enter(long lessonId, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().setEnterClassParam(host,
                new LoginEnterClassData(10002, (int) lessonId, 1, "演示学生", password, "ticket"));
        return host;
    }

    /** The sample student enters the sample lesson; returns the screen the login starts. */
    public Intent enterSample() throws Exception {
        Activity host = enter(ClassServer.SAMPLE_LESSON, "stud1234");
        return await(() -> shadowOf(host).getNextStartedActivity());
    }

    /** Runs the main looper until the condition gives non-null, for at most 10 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    public void stop() throws IOException {
        SocketManager.close();
        http.stop(0);
        classes.stop();
    }
}
