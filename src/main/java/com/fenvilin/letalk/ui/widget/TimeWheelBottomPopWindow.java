/*
 * A bottom pop-up with hour and minute wheels for picking a time of day. It starts from a calendar
 * taken from SystemConfig, overridden by an hour:minute value read from the source text view,
 * edits that calendar as either wheel turns while echoing the time in a label, and on confirm
 * writes it back to the source view as HH:mm. Minute wheel wraparound steps the hour wheel, and a
 * touch released above the panel closes the window.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.ui.adapter.NumericWheelAdapter;
import com.fenvilin.letalk.ui.widget.wheel.OnWheelChangedListener;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.Calendar;

/**
 * Description: 底部弹出时间轴-时间轴
 */


public class TimeWheelBottomPopWindow extends PopupWindow {


    private TextView sourceText;  // 源文本view
    private TextView timeText;    // 时间

    private View contentView;

    private TextView cancelButton;
    private TextView confirmButton;
    private WheelTimeView wtvHour, wtvMin;
    private NumericWheelAdapter hourAdapter, minAdapter;
    /**
     * Working time shared by both wheel listeners and the confirm button; every change goes
     * through it before being formatted.
     */
    private Calendar calendar;


    public TimeWheelBottomPopWindow(Context context, TextView sourceText) {
        super(context);
        // Must be set before initView, which reads it to seed the wheels.
        this.sourceText = sourceText;
        initView(context);
    }

    public TimeWheelBottomPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeWheelBottomPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.time_picker_view, null);

        timeText = (TextView) contentView.findViewById(R.id.tv_time);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_xz);
        confirmButton = (TextView) contentView.findViewById(R.id.btn_wc);
        wtvHour = (WheelTimeView) contentView.findViewById(R.id.wtv_hour);
        wtvMin = (WheelTimeView) contentView.findViewById(R.id.wtv_min);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //点击取消
                dismiss();
            }
        });

        calendar = SystemConfig.getInstance().getCalendar();

        if (sourceText != null) {
            String timeString = sourceText.getText().toString();
            if (!TextUtils.isEmpty(timeString)) {
                // Expects text like "09:30"; if a part fails to parse, any part parsed before it
                // keeps its value and the rest stay 0, so "9:xx" becomes 09:00.
                String hour = timeString.split(":")[0];
                String min = timeString.split(":")[1];
                int parsedHour = 0, parsedMinute = 0;
                try {
                    parsedHour = Integer.parseInt(hour);
                    parsedMinute = Integer.parseInt(min);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Only hour and minute are changed; date and seconds stay as the calendar was
                // returned.
                calendar.set(Calendar.HOUR_OF_DAY, parsedHour);
                calendar.set(Calendar.MINUTE, parsedMinute);
            }
        }


        timeText.setText(DateHelper.formatDate(calendar.getTime(), "HH:mm"));

        // 小时数据
        hourAdapter = new NumericWheelAdapter(0, 23);
        // The hour wheel index equals the hour, since the adapter runs from 0 to 23.
        wtvHour.setAdapter(hourAdapter);
        wtvHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wtvHour.setCyclic(true);

        wtvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelTimeView wheel, int oldValue, int newValue) {
                // The modulo keeps the stored hour within 0-23 whatever index the cyclic wheel
                // reports.
                calendar.set(Calendar.HOUR_OF_DAY, newValue % 24);
                timeText.setText(DateHelper.formatDate(calendar.getTime(), "HH:mm"));
            }
        });

        // 分钟数据
        minAdapter = new NumericWheelAdapter(0, 59);
        wtvMin.setAdapter(minAdapter);
        wtvMin.setCurrentItem(calendar.get(Calendar.MINUTE));
        wtvMin.setCyclic(true);


        wtvMin.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelTimeView wheel, int oldValue, int newValue) {

                // A jump between 59 and 0 means the minute wheel wrapped, so the hour wheel is
                // stepped: 10:59 turned forward to 00 moves the hour wheel to 11, and 10:00 turned
                // back to 59 moves it to 9.
                if (newValue == 59 && oldValue == 0) {
                    wtvHour.setCurrentItem(wtvHour.getCurrentItem() - 1);
                } else if (newValue == 0 && oldValue == 59) {
                    wtvHour.setCurrentItem(wtvHour.getCurrentItem() + 1);
                }
                calendar.set(Calendar.MINUTE, newValue % 60);
                timeText.setText(DateHelper.formatDate(calendar.getTime(), "HH:mm"));
            }
        });


        // Confirm writes the calendar's time, not the label text, back to the source view and
        // closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //点击完成
                sourceText.setText(DateHelper.formatDate(calendar.getTime(), "HH:mm"));
                dismiss();
            }
        });

        //设置弹出窗体的View
        this.setContentView(contentView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //点击背景离开
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of the rl1 view marks the boundary: a touch released above it dismisses
                // the window.
                int height = contentView.findViewById(R.id.rl1).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes the touch on the content view, so it is not passed on
                // from here.
                return true;
            }
        });
    }

}
