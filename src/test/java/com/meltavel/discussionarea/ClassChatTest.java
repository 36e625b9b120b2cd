package com.meltavel.discussionarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meltavel.discussionarea.realize.DiscussionAreaManager;
import com.meltavel.lekemobileclassmainmodule.ClassDriver;
import com.meltavel.lekemobileclassmainmodule.main.LekeMobileClassMainActivity;
import com.meltavel.mobilemiddle.base.BaseAdapter;
import com.meltavel.mobilemiddle.socket.socketdata.discussionarea.bean.MessageData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class chat from the app's start: a message typed in class reaches the teacher, the
 * teacher's answer shows; the teacher's forbid or allow closes or opens my input only when it is
 * aimed at me or at the whole class, and the server then relays nothing of mine.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassChatTest {

    @Rule
    public final ClassDriver driver = new ClassDriver("127.0.0.3");

    @Test
    public void chatGoesBothWaysAndForbidHitsOnlyItsStudent() throws Exception {
        LekeMobileClassMainActivity main = driver.enterSample();
        try (ClassDriver.Teacher teacher = driver.teacher()) {
            EditText input = main.findViewById(R.id.chat_content_edt);
            List<String> inserted = new ArrayList<>();
            RecyclerView.AdapterDataObserver rows = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    inserted.add(positionStart + "+" + itemCount);
                }
            };
            ((RecyclerView) main.findViewById(R.id.chat_rcv)).getAdapter().registerAdapterDataObserver(rows);
            input.setText("老师好");
            main.findViewById(R.id.chat_send_tv).performClick();
            JsonObject heard = teacher.readUntil("202").getAsJsonObject("p").getAsJsonArray("msgList").get(0).getAsJsonObject();
            assertEquals("演示学生", heard.get("senderName").getAsString());
            assertTrue(heard.getAsJsonObject("talking").get("t").getAsString().contains("老师好"));

            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"同学们好\\\"}]]\",\"type\":0}}");
            List<MessageData> chat = ClassDriver.await(() -> {
                List<MessageData> list = DiscussionAreaManager.getInstance().getChatList();
                return list != null && list.size() == 2 ? list : null;
            });
            assertEquals("演示学生", chat.get(0).getSenderName());
            assertTrue(chat.get(1).isTeacher());
            assertEquals("同学们好", chat.get(1).getMsgContent().get(0).get(0).get("msg"));
            assertEquals(2, ((RecyclerView) main.findViewById(R.id.chat_rcv)).getAdapter().getItemCount());
            // each message is told to the list as a row inserted at its end, as is a batch of rows
            BaseAdapter<String> batch = new BaseAdapter<String>() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_chat_content;
                }
            };
            batch.registerAdapterDataObserver(rows);
            batch.addAll(Arrays.asList("a", "b"));
            assertEquals(Arrays.asList("0+1", "1+1", "0+2"), inserted);

            // a forbid or an allow aimed at me closes or opens my input; one aimed at another student leaves it as it is
            teacher.send("1002619", "{\"enable\":true,\"studentId\":10002}");
            ClassDriver.await(() -> input.isEnabled() ? null : true);
            assertEquals(main.getString(R.string.discussion_area_forbidden), input.getHint().toString());
            teacher.send("1002619", "{\"enable\":false,\"studentId\":10003}");
            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"你可以说了\\\"}]]\",\"type\":0}}");
            ClassDriver.await(() -> DiscussionAreaManager.getInstance().getChatList().size() == 3 ? true : null);
            assertFalse(input.isEnabled());
            assertEquals(main.getString(R.string.discussion_area_forbidden), input.getHint().toString());
            teacher.send("1002619", "{\"enable\":false,\"studentId\":10002}");
            ClassDriver.await(() -> input.isEnabled() ? true : null);
            assertEquals("", input.getHint().toString());
            teacher.send("1002619", "{\"enable\":true,\"studentId\":10003}");
            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"安静\\\"}]]\",\"type\":0}}");
            ClassDriver.await(() -> DiscussionAreaManager.getInstance().getChatList().size() == 4 ? true : null);
            assertTrue(input.isEnabled());

            // the whole class forbidden: my input closes and the server relays nothing of mine
            teacher.send("1002619", "{\"enable\":true}");
            ClassDriver.await(() -> input.isEnabled() ? null : true);
            input.setText("还能说吗");
            main.findViewById(R.id.chat_send_tv).performClick();
            teacher.send("2", "{\"talking\":{\"t\":\"[[{\\\"msg\\\":\\\"下课\\\"}]]\",\"type\":0}}");
            StringBuilder heardSince = new StringBuilder();
            while (heardSince.indexOf("下课") < 0) {
                heardSince.append(teacher.readUntil("202").toString());
            }
            assertFalse(heardSince.toString(), heardSince.toString().contains("还能说吗"));
        }
    }
}
