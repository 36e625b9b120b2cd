/*
 * Makes a frame that the user drags with one finger and keeps inside its parent with a 1-pixel
 * margin. On release it animates to the nearer left or right edge. onSizeChanged records the view
 * and parent sizes once, and the touch handler moves the view with layout() using clamped bounds.
 * On release it picks a side and starts an animator that keeps calling layout(). A short press
 * with no move step is turned into performClick.
 */
package com.meltavel.media.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可点击拖动，自动缩退至边界的小窗口
 *
 */

public class FloatLayout extends FrameLayout {

    int lastX;  //上一次事件触发时x轴的坐标
    int lastY;  //上一次事件触发时y轴的坐标
    int offsetX;  //x轴坐标偏移量
    int offsetY;  //y轴坐标偏移量
    private int mParentHeight;
    private int mParentWidth;
    private int mHeight;
    private int mWidth;
    private boolean isOnFinishInflate;
    /**
     * Set when any single move event shifts the finger by 2 pixels or more on either axis; it
     * blocks the click on release.
     */
    private boolean isMove;
    private long mDownTime;


    public FloatLayout(Context context) {
        this(context,null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isOnFinishInflate=true;
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because getX/getY are relative to this view, which
        // itself moves during the drag.
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = rawX;
                lastY = rawY;
                mDownTime =System.currentTimeMillis();
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                offsetX = rawX - lastX;
                offsetY = rawY - lastY;
                if(Math.abs(offsetX)>=2 || Math.abs(offsetY)>=2){
                    isMove = true;
                }
                int left = getLeft() + offsetX;
                int right = left + getWidth();
                int top = getTop() + offsetY;
                int bottom = top + getHeight();
                int[] leftAndRights = getLeftAndRight(left, right);
                int[] topAndBottoms = getTopAndBottom(top,bottom);
                layout(leftAndRights[0], topAndBottoms[0], leftAndRights[1], topAndBottoms[1]);
                // Saving the position after each move makes the next offset a per-event delta, so
                // the 2-pixel test applies to each step, not to the total distance.
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                // leftGap is negative when the whole view lies right of the parent's center,
                // rightGap when it lies wholly left; if it straddles the center it goes to the
                // side holding more of it. E.g. parent 1000, left 400, right 700: leftGap 100,
                // rightGap 200, so it snaps right.
                int leftGap = mParentWidth /2 - getLeft();
                int rightGap = getRight() - mParentWidth /2;
                if(leftGap < 0){
                    scrollerRight(mParentWidth -1, getRight());
                }else if(rightGap < 0){
                    scrollerLeft(1, getLeft());
                }else if(leftGap > rightGap){
                    scrollerLeft(1, getLeft());
                }else {
                    scrollerRight(mParentWidth -1, getRight());
                }
                // A tap is a release within the long-press timeout with no move step of 2 pixels
                // or more.
                if(System.currentTimeMillis()- mDownTime < ViewConfiguration.getLongPressTimeout() && !isMove){
                    performClick();
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, so this view receives the whole gesture after
        // ACTION_DOWN.
        return true;
    }

    private void scrollerLeft(int end, int start){
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(start, end);
        // The duration in milliseconds equals the distance in pixels, about one pixel per
        // millisecond, e.g. left 300 sliding to 1 takes 299 ms.
        valueAnimator.setDuration(start - end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curr = (int) valueAnimator.getAnimatedValue();
                layout(curr, getTop(), curr + mWidth, getBottom());
            }
        });
        valueAnimator.start();
    }

    private void scrollerRight(int end, int start){
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(start, end);
        valueAnimator.setDuration(end - start);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curr = (int) valueAnimator.getAnimatedValue();
                layout(curr - mWidth, getTop(), curr, getBottom());
            }
        });
        valueAnimator.start();
    }

    /**
     * Pins the left edge at 1 when it would reach or pass 1, otherwise pins the right edge at
     * parent width minus 1, keeping the width from mWidth.
     */
    private int[] getLeftAndRight(int left, int right){
        if(left <= 1){
            right = 1 + mWidth;
            left = 1;
        }else if(right > mParentWidth - 1){
            right = mParentWidth - 1;
            left = right - mWidth;
        }
        return new int[]{left, right};
    }

    private int[] getTopAndBottom(int top, int bottom){
        if(top <= 1){
            bottom = 1 + mHeight;
            top = 1;
        }else if(bottom >= mParentHeight - 1){
            bottom = mParentHeight - 1;
            top = bottom - mHeight;
        }
        return new int[]{top, bottom};
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Parent sizes are read only on the first size change; later parent resizes are not picked
        // up.
        if(mWidth==0){
            //只取一次
            mWidth=w;
            mHeight=h;
            mParentHeight = ((View)getParent()).getHeight();
            mParentWidth = ((View)getParent()).getWidth();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the frame is laid out exactly in the parent's bottom-right corner after inflation,
        // super.onLayout is skipped, so children are not laid out in that pass.
        if(isOnFinishInflate && left == mParentWidth - mWidth
                && top ==  mParentHeight - mHeight
                && right  == mParentWidth
                && bottom == mParentHeight){//对默认的重新布局信息进行拦截
            //不调用父类布局
        }else{
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
