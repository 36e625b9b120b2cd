/*
 * Builds the library dialog through its chained setters and checks what it shows. The title,
 * message and button texts that were set appear, and a button with a listener passes clicks
 * without closing the dialog. A button without a listener closes it, and parts never set stay
 * hidden.
 */
package com.fenvilin.libs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.libs.view.anim.DialogAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogBuilderTest {

    /**
     * Counts clicks passed to the second button's listener.
     */
    private int clicks;

    @Test
    public void showsTitleMessageAndButtonsAndPassesClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DialogBuilder dialog = new DialogBuilder(activity, 0);
        dialog.withTitle("提示").withMessage("确定删除吗？").withEffect(DialogAnimation.Fadein).withDuration(300)
                .withButton1Text("取消").withButton2Text("确定")
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks++;
                    }
                });
        dialog.show();
        // Idling the main looper lets the work posted by show run before the views are checked.
        ShadowLooper.idleMainLooper();

        View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) root.findViewById(R.id.libs_dialog_title)).getText().toString());
        assertEquals("确定删除吗？", ((TextView) root.findViewById(R.id.libs_dialog_message)).getText().toString());
        TextView ok = (TextView) root.findViewById(R.id.libs_dialog_button2);
        assertEquals("确定", ok.getText().toString());
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        assertEquals(1, clicks);
        // A button with its own listener leaves the dialog open.
        assertTrue(dialog.isShowing());

        // a button left without a listener closes the dialog
        root.findViewById(R.id.libs_dialog_button1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void partsLeftUnsetStayHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogBuilder dialog = new DialogBuilder(activity, 0).withTitle((CharSequence) null).withMessage("消息")
                .withButton1Text("我知道了");
        // The views exist before show() is called, so visibility can be checked on a dialog that
        // is never shown.
        View root = dialog.getWindow().getDecorView();
        // A null title hides the title, and a button never given text stays gone while the one
        // given text shows.
        assertEquals(View.GONE, root.findViewById(R.id.libs_dialog_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.libs_dialog_button2).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.libs_dialog_button1).getVisibility());
    }
}
