/*
 * Bottom popup built in code: a DatePicker, a 24-hour TimePicker and a confirm button stacked
 * vertically, both pickers preset from SystemConfig's calendar. Confirm writes the chosen values
 * back into that calendar with seconds zeroed, puts the formatted text into sourceText, dismisses,
 * then notifies the listener. The listener receives no value, so it reads the choice from
 * sourceText.
 */
package com.fenvilin.letalk.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.datebase.cache.SystemConfig;
import com.fenvilin.letalk.utils.DateHelper;

import java.util.Calendar;

/**
 * Bottom window picking a date and a time. Confirming writes the choice into the source text as
 * "yyyy年MM月dd日 HH:mm" and tells the listener; dismissing keeps the text as it was.
 */
public class DateTimeWheelBottomPopWindow extends PopupWindow {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Optional; when null, confirming only updates the text and closes.
     */
    private OnConfirmListener onConfirmListener;

    public DateTimeWheelBottomPopWindow(Context context, final TextView sourceText) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The app's clock and zone (SystemConfig), the same ones the caller checks the choice with.
        final Calendar calendar = SystemConfig.getInstance().getCalendar();
        final DatePicker datePicker = new DatePicker(context);
        // Calendar and DatePicker both count months from 0, so the month passes straight through;
        // the MM pattern later prints month 0 as "01".
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        Button confirm = new Button(context);
        confirm.setText(R.string.common_confirm);
        content.addView(datePicker);
        content.addView(timePicker);
        content.addView(confirm);
        confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Writes into the calendar obtained above, which the format call then reads;
                // seconds are set to 0 so only minutes matter.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                sourceText.setText(DateHelper.formatDate(calendar.getTime(), "yyyy年MM月dd日 HH:mm"));
                // The text is already set and the window closed when the listener runs.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the pickers take input and the back key closes the window; with a non-null
        // background, a touch outside also dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
