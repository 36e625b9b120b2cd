package com.fenvilin.letalk.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenvilin.letalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** An expandable tag line: its tags, one arrow and one "more" view, however often it is measured. */
@RunWith(RobolectricTestRunner.class)
public class TagCloudViewTest {

    @Test
    public void measuredTwiceItKeepsOneArrowAndOneMore() {
        TagCloudView tags = new TagCloudView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.tcvExpandable, "true").build());
        tags.setTags(Arrays.asList(new TagCloudView.Tag(1, "语文"), new TagCloudView.Tag(2, "数学")), null);
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tags.measure(width, height);
        tags.measure(width, height);
        assertEquals(4, tags.getChildCount());
    }

    /** A tag view of the first list, clicked after setTags gave a shorter one, reports its own tag. */
    @Test
    public void anEarlierTagReportsItselfAfterAShorterList() {
        TagCloudView tags = new TagCloudView(RuntimeEnvironment.getApplication());
        tags.setTags(Arrays.asList(new TagCloudView.Tag(1, "语文"), new TagCloudView.Tag(2, "数学")), null);
        tags.setTags(Arrays.asList(new TagCloudView.Tag(3, "英语")), null);
        TagCloudView.Tag[] clicked = new TagCloudView.Tag[1];
        tags.setOnTagClickListener(tag -> clicked[0] = tag);
        tags.getChildAt(1).performClick();
        assertEquals(2, clicked[0].id);
    }
}
