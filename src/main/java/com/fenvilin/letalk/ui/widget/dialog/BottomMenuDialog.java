/*
 * Builds a menu dialog that rises from the bottom of the screen at full width. Builder collects a
 * title and menu items into Params, and create() turns them into views: an optional title row, one
 * text row per item with 1 px dividers between rows, and the layout's cancel button. Row
 * backgrounds are chosen by position in the list. Builder keeps the most recently created dialog
 * so that dismiss() can close it.
 */
package com.fenvilin.letalk.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvilin.letalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单Dialog
 */

public class BottomMenuDialog extends Dialog {

    public BottomMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 具体功能业务委托给这个类进行处理
     */
    public static class Builder {

        /**
         * Holds the last dialog made by create(). dismiss() acts on this reference; the default
         * cancel button dismisses its own dialog.
         */
        private BottomMenuDialog dialog;
        private boolean cancelable = true;
        private boolean shadowEnabled = true;
        private final Params params;

        public Builder(Context context) {
            params = new Params();
            params.context = context;
        }

        /**
         * 设置是否可以进行取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * 添加条目
         */
        public Builder addMenuItem(String text, View.OnClickListener listener) {
            // Items keep insertion order, and create() adds rows in that order. Clicking an item
            // runs only its listener; it does not close the dialog.
            MenuItem2 item = new MenuItem2(text, listener);
            params.items.add(item);
            return this;
        }

        public Builder dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return this;
        }

        /**
         * 创建Dialog
         */
        public BottomMenuDialog create() {
            // 创建对象，设置窗口属性
            dialog = new BottomMenuDialog(params.context, shadowEnabled ? R.style.Theme_Light_NoTitle_Dialog : R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            // Bottom gravity, MATCH_PARENT width and zero decor padding make the dialog span the
            // full width, flush with the bottom edge. Its height follows the content.
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.Animation_Bottom_Rising);// 设置窗口弹出动画
            window.getDecorView().setPadding(0, 0, 0, 0);// 设置边距为0
            WindowManager.LayoutParams lp = window.getAttributes();// 设置宽度
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            // 设置显示内容
            LayoutInflater inflater = LayoutInflater.from(params.context);
            View view = inflater.inflate(R.layout.dialog_bottom_menu, null);
            TextView btn_cancle = (TextView) view.findViewById(R.id.btn_cancel);
            ViewGroup ll_container = (ViewGroup) view.findViewById(R.id.lay_container);
            // 动态填充条目内容
            ViewGroup.LayoutParams lpText = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Divider height is 1 px, not 1 dp.
            ViewGroup.LayoutParams lpLine = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            float scale = params.context.getResources().getDisplayMetrics().density;
            // One dp in pixels, rounded to the nearest whole pixel: density 2.75 gives (int) 3.25
            // = 3.
            int diameter = (int) (1.0f * scale + 0.5f);// 1dp对应的像素值

            boolean hasTitle = !TextUtils.isEmpty(params.title);
            if (hasTitle) {
                TextView titleView = new TextView(params.context);
                titleView.setLayoutParams(lpText);
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.parseColor("#999999"));
                titleView.setText(params.title);
                titleView.setTextSize(15);
                // The title gets 12 dp plus a quarter of that on each side: at 3 px per dp that is
                // 36 / 4 + 36 = 45 px at top and bottom.
                titleView.setPadding(0, diameter * 12 / 4 + diameter * 12, 0, diameter * 12 / 4 + diameter * 12);
                titleView.setBackgroundResource(R.drawable.common_dialog_selection_selector_top);
                ll_container.addView(titleView);
                View titleDivider = new View(params.context);
                titleDivider.setLayoutParams(lpLine);
                titleDivider.setBackgroundColor(0xffced2d6);
                ll_container.addView(titleDivider);
            }
            for (int i = 0; i < params.items.size(); i++) {
                MenuItem2 item = params.items.get(i);
                TextView itemView = new TextView(params.context);
                itemView.setLayoutParams(lpText);
                // Examples: three items under a title get center, center, bottom, with the title
                // using top. Two items without a title get top, bottom. A single item gets the
                // singleton background even when a title is shown. With no items, no rows are
                // added.
                if (params.items.size() > 1) {
                    // 多个条目时候，设置第一个条目的背景,第一个条目如果显示了标题，需要显示中间样式的背景，否则显示顶部样式的背景
                    if (i == 0) {
                        itemView.setBackgroundResource(hasTitle ? R.drawable.common_dialog_selection_selector_center : R.drawable.common_dialog_selection_selector_top);
                    } else if (i == params.items.size() - 1)// 最后一个条目底部的背景样式
                    {
                        itemView.setBackgroundResource(R.drawable.common_dialog_selection_selector_bottom);
                    } else {// 中间的背景
                        itemView.setBackgroundResource(R.drawable.common_dialog_selection_selector_center);
                    }
                } else if (params.items.size() == 1) {
                    // 就一项的情况下
                    itemView.setBackgroundResource(R.drawable.common_dialog_selection_selector_singleton);
                }
                // Items get 12 dp of vertical padding, which is 36 px at 3 px per dp.
                itemView.setPadding(0, diameter * 12, 0, diameter * 12);
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(item.text);
                itemView.setTextColor(Color.parseColor("#2cd18a"));
                itemView.setTextSize(18);
                itemView.setOnClickListener(item.listener);
                ll_container.addView(itemView);// 在条目的布局中添加条目
                // Dividers go only between item rows, so n items give n - 1 dividers. The title's
                // divider is added separately whenever a title is shown.
                if (i != params.items.size() - 1) {
                    View itemDivider = new View(params.context);// 条目之间的分割线，最后一个条目后面不添加
                    itemDivider.setLayoutParams(lpLine);
                    itemDivider.setBackgroundColor(0xffced2d6);
                    ll_container.addView(itemDivider);
                }
            }

            // 为cancle赋值
            if (!TextUtils.isEmpty(params.cancelText)) {
                btn_cancle.setText(params.cancelText);
            }
            // 弹窗的取消按钮
            if (params.cancelListener != null) {
                btn_cancle.setOnClickListener(params.cancelListener);
            } else {
                // Without a cancel listener, the button dismisses the dialog it belongs to.
                final BottomMenuDialog ownDialog = dialog;
                // Capturing the local keeps the button tied to this dialog even after a later
                // create() replaces the field or dismiss() sets it to null.
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ownDialog.dismiss();
                    }
                });
            }
            dialog.setContentView(view);
            // With cancelable false, neither the back key nor a touch outside cancels the dialog.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            return dialog;
        }

    }

    /**
     * 子项目内部的参数配置
     */
    public static class Params {
        /**
         * These fields are private but Builder can read them, because both classes are nested in
         * BottomMenuDialog.
         */
        private String title;
        private String cancelText;
        private final List<MenuItem2> items = new ArrayList<>();
        private Context context;
        private View.OnClickListener cancelListener;
    }

    /**
     * Pairs a row label with the click listener that create() sets on that row's TextView.
     */
    private static class MenuItem2 {

        public MenuItem2(String text, View.OnClickListener listener) {
            super();
            this.text = text;
            this.listener = listener;
        }

        public String text;
        public View.OnClickListener listener;
    }

}
