/*
 * Shows a wheel picker over a list of tags in a bottom PopupWindow and reports the user's choice
 * through a WheelScrollListener. Both methods inflate the same layout, fill the wheel, and wire
 * confirm, cancel and dismiss. The first fixes offset 2 and selection 3 and also reports each
 * wheel stop. The second takes offset and selection from the caller and reports only on confirm.
 * Confirm sends onItemScrolled with the selected tag, cancel sends onScrollStart, and every
 * dismissal sends onScrollEnd.
 */
package com.fenvilin.letalk.ui.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvilin.letalk.R;
import com.fenvilin.letalk.ui.widget.CodeWheelView;
import com.fenvilin.letalk.ui.widget.TagCloudView;

import java.util.List;

/**
 * 滚轮选择底部弹窗的弹出和关闭
 */

public class CodeWheelDialog {
    /**
     * textView may be null, in which case confirm only reports the choice. scrollListener must not
     * be null, since the empty-list check and the confirm and cancel clicks call it without a
     * check.
     */
    public static void showCodeDialog(final TextView textView, Context context, final CodeWheelView.WheelScrollListener scrollListener,
                                      boolean isShowCancel, View parentView, List<TagCloudView.Tag> list, @StringRes int title) {
        final View view = LayoutInflater.from(context).inflate(R.layout.code_dialog_view,
                null);
        final CodeWheelView wheelView = (CodeWheelView) view.findViewById(R.id.wheel_view_wv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        wheelView.setOffset(2);
        wheelView.setSeletion(3);
        // With a null or empty list the listener hears onItemScrolled(null) at once, before the
        // popup is shown, and the wheel is still given the list.
        if (list == null || list.isEmpty()) {
            scrollListener.onItemScrolled(null);
        }
        wheelView.setItems(list);
        // Each wheel stop reports its tag, so the listener may already hold a choice before
        // confirm. Null items are skipped.
        wheelView.setOnWheelViewListener(new CodeWheelView.OnWheelViewListener() {
            @Override
            public void onItemSelected(int position, TagCloudView.Tag item) {
                super.onItemSelected(position, item);
                if (item != null) {
                    scrollListener.onItemScrolled(item);
                }
            }
        });
        final PopupWindow dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it.
        dialog.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        dialog.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (textView != null) {
                    // The label and the listener read the wheel's selection at click time, not the
                    // last scrolled tag.
                    textView.setText(wheelView.getSeletedItem().text);
                }
                scrollListener.onItemScrolled(wheelView.getSeletedItem());
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollListener.onScrollStart();
                dialog.dismiss();
            }
        });
        // Runs for every way the popup closes: the confirm and cancel dismiss calls and outside
        // touches. onScrollEnd therefore follows onItemScrolled or onScrollStart.
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
            }
        });
    }

    /**
     * Same popup as showCodeDialog, but the wheel's offset and initial selection come from the
     * caller. No wheel listener is set, so the choice reaches scrollListener only through confirm.
     */
    public static void showCodeDialogWithOffset(final TextView textView, Context context, final CodeWheelView.WheelScrollListener scrollListener,
                                                boolean isShowCancel, View parentView, List<TagCloudView.Tag> list, @StringRes int title, int offset, int selection) {
        final View view = LayoutInflater.from(context).inflate(R.layout.code_dialog_view,
                null);
        final CodeWheelView wheelView = (CodeWheelView) view.findViewById(R.id.wheel_view_wv);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        wheelView.setOffset(offset);
        wheelView.setSeletion(selection);
        if (list == null || list.isEmpty()) {
            scrollListener.onItemScrolled(null);
        }
        wheelView.setItems(list);
        final PopupWindow dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        dialog.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        dialog.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        tvConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (textView != null) {
                    textView.setText(wheelView.getSeletedItem().text);
                }
                scrollListener.onItemScrolled(wheelView.getSeletedItem());
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollListener.onScrollStart();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
            }
        });
    }
}
