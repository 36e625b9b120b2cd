/*
 * Shows a study-tips popup next to an anchor view. The constructor inflates the layout and sizes
 * the window once, and showAt places it from the anchor's on-screen position. The popup closes on
 * any outside touch.
 */
package com.fenvilin.letalk.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvilin.letalk.R;

public class StudyTipsPopup {
    private Context context;
    private PopupWindow popup;

    public StudyTipsPopup(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.popup_find_study_tips, null);
        // The context is cast to Activity to read the screen width, so any other Context type
        // throws ClassCastException. The width is the screen width minus the dp_px_60 dimension.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() -
                (int) context.getResources().getDimension(R.dimen.dp_px_60);

        popup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        // 设置允许在外点击消失
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 外部触摸时关闭
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are enabled, so ACTION_OUTSIDE reaches this interceptor;
                // consuming it after dismissing closes the popup on the first outside tap.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public void showAt(View anchor) {
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        // 弹出位置与锚点纵向居中
        int xOffset = (int) context.getResources().getDimension(R.dimen.dp_px_46);
        // The popup's top edge sits at the anchor's vertical middle: an anchor at screen y 400
        // with height 100 gives y 450. x is the fixed dp_px_46 dimension from the left.
        int offsetY = locations[1] + anchor.getHeight() / 2;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, offsetY);
    }
}
