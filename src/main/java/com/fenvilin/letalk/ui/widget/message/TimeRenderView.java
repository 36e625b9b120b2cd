/*
 * Shows the timestamp bar above chat messages. `create` inflates the layout and `onFinishInflate`
 * finds its text view. `setTime` turns a seconds value into a formatted chat time, and
 * `setTextBackgroundColor` recolours the label.
 */
package com.fenvilin.letalk.ui.widget.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavel.log.watcher.Debugger;
import com.fenvilin.letalk.R;
import com.fenvilin.letalk.utils.TimeFormatUtils;

import java.util.Date;

/**
 * 描述：消息时间戳栏
 */
public class TimeRenderView extends LinearLayout {
    private TextView titleView;

    public TimeRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static TimeRenderView create(Context context, ViewGroup parentViewGroup) {
        return (TimeRenderView) LayoutInflater.from(context).inflate(R.layout.tt_message_title_time,
                parentViewGroup, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.time_title);
    }

    /**
     * `date` holds seconds since the epoch and is widened to `long` before multiplying. For
     * example, 1,700,000,000 × 1000 overflows an `int` but fits a `long` as 1,700,000,000,000 ms.
     * A null `Integer` throws `NullPointerException` on unboxing. Calling this before inflation
     * finishes also fails, because `titleView` is still null.
     */
    public void setTime(Integer date) {
        long time = date;
        Date msgTimeDate = new Date(time * 1000);
        String timeTitle = TimeFormatUtils.formatChatTime(msgTimeDate);
        Debugger.v("TimeRenderView", "setTime, msgTimeDate is " + msgTimeDate + ", timeTitle is "
                + timeTitle);
        titleView.setText(timeTitle);
    }

    /**
     * The null check lets callers set the colour even before the text view has been found.
     */
    public void setTextBackgroundColor(int color) {
        if (titleView != null) {
            titleView.setBackgroundColor(color);
        }
    }
}
