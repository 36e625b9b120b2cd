/*
 * Walks the empty view through its states. Loading shows the view with a spinner, and showEmpty
 * swaps the spinner for a text page. hideLoading hides the whole view only when no empty page is
 * up, and hide clears everything. The empty page's button must carry its given label and reach its
 * listener.
 */
package com.fenvilin.libs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.fenvilin.letalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeTalkEmptyViewTest {

    /**
     * Set by the button's listener; it starts false in each test instance.
     */
    private boolean retried;

    @Test
    public void loadingThenEmptyPageThenHidden() {
        LeTalkEmptyView view = new LeTalkEmptyView(RuntimeEnvironment.getApplication());
        View loading = view.findViewById(R.id.libs_empty_loading);
        TextView text = (TextView) view.findViewById(R.id.libs_empty_text);

        view.showLoading();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // While loading, the empty page counts as not shown.
        assertFalse(view.isEmptyViewPageShown());

        view.showEmpty(0, "暂无数据");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("暂无数据", text.getText().toString());
        assertTrue(view.isEmptyViewPageShown());

        // stopping a spinner that is not running leaves the empty page up
        view.hideLoading();
        assertEquals(View.VISIBLE, view.getVisibility());

        view.hide();
        assertEquals(View.GONE, view.getVisibility());
        // hide also resets the empty page flag.
        assertFalse(view.isEmptyViewPageShown());
    }

    @Test
    public void hideLoadingWithoutEmptyPageHidesTheView() {
        LeTalkEmptyView view = new LeTalkEmptyView(RuntimeEnvironment.getApplication());
        view.showLoading();
        view.hideLoading();
        // With only the spinner showing, stopping it hides the view itself.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void buttonClickReachesListener() {
        LeTalkEmptyView view = new LeTalkEmptyView(RuntimeEnvironment.getApplication());
        // The page content is set first, then the button gets its label and listener in one call.
        view.setEmptyContent(0, "定位失败");
        view.setOnEmptyBtnClickListener("重新获取", new LeTalkEmptyView.OnEmptyBtnClickListener() {
            @Override
            public void onEmptyBtnClick() {
                retried = true;
            }
        });
        TextView button = (TextView) view.findViewById(R.id.libs_empty_button);
        assertEquals("重新获取", button.getText().toString());
        button.performClick();
        assertTrue(retried);
    }
}
