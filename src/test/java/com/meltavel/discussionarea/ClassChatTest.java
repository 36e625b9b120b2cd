package com.meltavel.discussionarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavel.discussionarea.realize.DiscussionAreaManager;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J23: a chat message typed in class reaches the teacher, and the teacher's answer shows in the class chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassChatTest {

    private final ClassDriver driver;

    public ClassChatTest() throws Exception {
        driver = new ClassDriver("127.0.0.3");
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    @Test
    public void chatGoesBothWays() throws Exception {
        LekeMobileClassMainActivity main = Robolectric.buildActivity(LekeMobileClassMainActivity.class, driver.enterSample()).setup().get();
        try (Socket teacher = new Socket("127.0.0.3", 80)) {
            teacher.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(teacher.getInputStream());
            DataOutputStream out = new DataOutputStream(teacher.getOutputStream());
            write(out, "{\"m\":0,\"p\":{\"userId\":10001,\"password\":\"demo1234\",\"lessonId\":1001}}");
            readUntil(in, "100");

            ((EditText) main.findViewById(R.id.chat_content_edt)).setText("老师好");
            main.findViewById(R.id.chat_send_tv).performClick();
            JsonObject heard = readUntil(in, "202").getAsJsonObject("p").getAsJsonArray("msgList").get(0).getAsJsonObject();
            assertEquals("演示学生", heard.get("senderName").getAsString());
            assertTrue(heard.getAsJsonObject("talking").get("t").getAsString().contains("老师好"));

            write(out, "{\"m\":2,\"p\":{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"同学们好\\\"}]]\",\"type\":0}}}");
            List<MessageData> chat = ClassDriver.await(() -> {
                List<MessageData> list = DiscussionAreaManager.getInstance().getChatList();
                return list != null && list.size() == 2 ? list : null;
            });
            assertEquals("演示学生", chat.get(0).getSenderName());
            assertTrue(chat.get(1).isTeacher());
            assertEquals("同学们好", chat.get(1).getMsgContent().get(0).get(0).get("msg"));
            assertEquals(2, ((RecyclerView) main.findViewById(R.id.chat_rcv)).getAdapter().getItemCount());
        }
    }

    private static void write(DataOutputStream out, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private static JsonObject readUntil(DataInputStream in, String action) throws Exception {
        while (true) {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JsonObject message = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            if (message.has("m") && action.equals(message.get("m").getAsString())) {
                return message;
            }
        }
    }
}
