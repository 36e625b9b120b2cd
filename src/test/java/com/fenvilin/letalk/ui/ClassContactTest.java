package com.fenvilin.letalk.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.StartDriver;
import com.fenvilin.stubserver.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The class address book from the contact tab: "demo" leads two classes, both listed under
 * 班级通讯录; 一年级1班 lists its teacher, student and parent, and tapping the student opens the
 * student's profile; 一年级2班 lists its own student, no parent, and a search for no one there
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ClassContactTest {

    @Test
    public void theClassesListTheirMembersWhoseProfilesOpen() throws Exception {
        StubServers servers = StartDriver.startServers();
        try {
            Activity main = StartDriver.logInOnScreen();
            StartDriver.tab(main, R.id.tabbutton_contact);
            assertTrue(StartDriver.tapItem(main.getWindow().getDecorView(), "班级通讯录"));
            Activity classes = StartDriver.next();
            assertTrue(StartDriver.screen(classes), StartDriver.screen(classes).contains("一年级1班\n一年级2班\n"));

            assertTrue(StartDriver.tap(classes, "一年级1班"));
            Activity members = StartDriver.next();
            assertTrue(StartDriver.tap(members, "学生"));
            assertTrue(StartDriver.tap(members, "家长"));
            String screen = StartDriver.screen(members);
            assertTrue(screen, screen.contains("演示老师\ndemo\n") && screen.contains("演示学生\nstudent\n") && screen.contains("演示家长\nparent\n"));
            assertTrue(StartDriver.tap(members, "演示学生"));
            Activity profile = StartDriver.next();
            assertTrue(StartDriver.screen(profile), StartDriver.screen(profile).contains("演示学生\n学生\n乐号：student\n演示学校\n一年级1班\n"));
            StartDriver.back(profile);
            StartDriver.back(members);

            assertTrue(StartDriver.tap(classes, "一年级2班"));
            members = StartDriver.next();
            assertTrue(StartDriver.tap(members, "家长"));
            assertTrue(StartDriver.tap(members, "学生"));
            screen = StartDriver.screen(members);
            assertTrue(screen, screen.contains("演示学生二\nstudent2\n") && screen.contains("暂无家长\n") && !screen.contains("演示学生\n"));
            ((EditText) members.findViewById(R.id.search)).setText("赵");
            StartDriver.settle();
            assertTrue(StartDriver.screen(members), StartDriver.screen(members).contains("无搜索结果\n"));
        } finally {
            servers.stop();
        }
    }
}
