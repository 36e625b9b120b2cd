package com.fenvilin.letalk.ui.widget.callback;

import android.view.View;

import java.util.Date;

/**
 * Selection, cancel and confirm are reported through separate callbacks. Only onDateSelected
 * carries the date; the button callbacks get the clicked view.
 */
public interface DatePickListener {

    /**
     * 时间选中回调
     * @param date
     */
    void onDateSelected(Date date);

    /**
     * 点击取消回调
     * @param view
     */
    void onCancelClick(View view);

    /**
     * 点击确定回调
     * @param view
     */
    void onConfirmClick(View view);
}
