package com.meltavel.lekemobileclassmainmodule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenvilin.letalk.StartDriver;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivity;
import com.fenvilin.letalk.ui.activity.LeTalkCommonWebActivityTest;
import com.fenvilin.stubserver.ClassServer;
import com.fenvilin.stubserver.StubServers;
import com.fenvilin.stubserver.UserStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavel.base.lekesocket.SocketManager;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A test's rule: the stub servers, with the class socket on port 80 (the app's) of a loopback
 * address of its own, as test classes run in parallel, stopped after the test; the student
 * entering a lesson from the app's start; the teacher at the class socket's other end.
 */
public final class ClassDriver implements TestRule {

    public StubServers servers;
    public ClassServer classes;
    private final String address;

    public ClassDriver(String address) {
        this.address = address;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                servers = StartDriver.startServers();
                classes = servers.api.classes;
                classes.start(InetAddress.getByName(address), 80);
                try {
                    test.evaluate();
                } finally {
                    SocketManager.close();
                    servers.stop();
                    classes.stop();
                }
            }
        };
    }

    /** The sample student starts the app from a link to the school's web page and logs in; the page. */
    public LeTalkCommonWebActivity openWebPage() {
        return LeTalkCommonWebActivityTest.openFromStart("student", "stud1234", "/h5/lesson.html");
    }

    /** The page calls enterMobileClass for the lesson. */
    public static void enter(LeTalkCommonWebActivity page, long lessonId) throws Exception {
        LeTalkCommonWebActivityTest.exec(page, "LeTalkCorePlugin", "enterMobileClass", "enter" + lessonId,
                "[\"{\\\"lessonId\\\":\\\"" + lessonId + "\\\"}\"]");
    }

    /** The class screen the entry opens, once the class server has let the student in. */
    public LekeMobileClassMainActivity classScreen() throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Activity next = StartDriver.next();
        return (LekeMobileClassMainActivity) next;
    }

    /** The sample student in the sample lesson, from the web page; the class screen. */
    public LekeMobileClassMainActivity enterSample() throws Exception {
        enter(openWebPage(), ClassServer.SAMPLE_LESSON);
        return classScreen();
    }

    /** The sample teacher, logged in to the sample lesson at the class socket. */
    public Teacher teacher() throws IOException {
        return new Teacher(address, 10001, UserStore.SAMPLE_PASSWORD);
    }

    /** A second student, student2, logged in to the sample lesson at the class socket. */
    public Teacher secondStudent() throws IOException {
        return new Teacher(address, 10004, "stud5678");
    }

    /** Runs the main looper until the condition gives non-null, for at most 10 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    /** The teacher's (or another member's) end of the class socket: 4-byte length + JSON frames. */
    public static final class Teacher implements Closeable {
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        private final JsonObject lessonState;

        Teacher(String address, long userId, String password) throws IOException {
            socket = new Socket(address, 80);
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            send("0", "{\"userId\":" + userId + ",\"password\":\"" + password + "\",\"lessonId\":" + ClassServer.SAMPLE_LESSON + "}");
            lessonState = readUntil("100");
        }

        /** The lesson's state (100) the login got. */
        public JsonObject lessonState() {
            return lessonState;
        }

        public void send(String action, String value) throws IOException {
            byte[] body = ("{\"m\":" + action + ",\"p\":" + value + "}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        public JsonObject readUntil(String action) throws IOException {
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject message = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (message.has("m") && action.equals(message.get("m").getAsString())) {
                    return message;
                }
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
