// Stand-in for Android-PickerView (not served): a dialog holding the caller's title layout and Android's own DatePicker/TimePicker.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final View customView;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);
        customView = options.layoutRes != 0
                ? LayoutInflater.from(options.context).inflate(options.layoutRes, root, false) : null;
        if (customView != null) {
            root.addView(customView);
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        boolean[] type = options.type;
        datePicker = new DatePicker(options.context);
        datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        if (options.startDate != null) datePicker.setMinDate(options.startDate.getTimeInMillis());
        if (options.endDate != null) datePicker.setMaxDate(options.endDate.getTimeInMillis());
        // The whole DatePicker is shown if any of year, month or day is on, and the TimePicker if
        // hour or minute is. The library shows one wheel per true flag, including seconds, which
        // this stub never offers.
        if (type[0] || type[1] || type[2]) root.addView(datePicker);
        timePicker = new TimePicker(options.context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
        if (type[3] || type[4]) root.addView(timePicker);
        dialog = new Dialog(options.context);
        dialog.setContentView(root);
        if (customView != null && options.customListener != null) {
            options.customListener.customLayout(customView);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Hands the picked time to the select listener; fields the type leaves out are zero (month, day: the first). */
    public void returnData() {
        boolean[] type = options.type;
        Calendar c = Calendar.getInstance();
        c.clear();
        // The year is always read from the picker and seconds are always 0, whatever the type.
        c.set(datePicker.getYear(),
                type[1] ? datePicker.getMonth() : 0,
                type[2] ? datePicker.getDayOfMonth() : 1,
                type[3] ? timePicker.getCurrentHour() : 0,
                type[4] ? timePicker.getCurrentMinute() : 0, 0);
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(c.getTime(), customView);
        }
    }
}
