/*
 * Paint layout for the blackboard that decodes a background drawable, scales it to the view's
 * width at a 4:3 aspect, and sizes the drawing surface to match. Setting the background resets the
 * base zoom matrix and then reports load completion through the callback, which is what triggers
 * the fragment's first stroke load. The board width and height handed out for stroke conversion
 * therefore come from the scaled background, and they are only meaningful after a background has
 * been set.
 */
package com.meltavel.blackboardmodule.realize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.meltavel.mobilecommon.paint.ClassPaintLayout;
import com.meltavel.mobilecommon.paint.ClassPaintViewUtil;

/**
 * 黑板
 */

public class BlackBoardPaintLayout extends ClassPaintLayout {

    private Context mContext;

    public BlackBoardPaintLayout(@NonNull Context context) {
        this(context, null);
    }

    public BlackBoardPaintLayout( @NonNull Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * The argument is a drawable resource id, decoded with the view's own resources.
     */
    public void changeBackGround(int boardColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),boardColor);
        setPaintBg(bitmap);
    }

    /**
     *  画布背景自适应
     */
    @Override
    public void setPaintBg(Bitmap mBackground) {
        Matrix matrix = new Matrix();
        float scaleW = (float) getWidth() / mBackground.getWidth();
        //获取放大倍数
        float scaleH = (float) getWidth() / mBackground.getHeight() * 3f / 4f;
        matrix.postScale(scaleW, scaleH);
        //重新绘制Bitmap
        Bitmap bitmap = Bitmap.createBitmap(mBackground, 0, 0, mBackground.getWidth(), mBackground.getHeight(), matrix, true);

        bgPaintView.setmPaintBg(bitmap, false);
        bgPaintView.invalidate();
        // The loading flag is cleared before the matrix is rebuilt from the new background.
        isLoading = false;
        // 背景图设置后初始化Matrix
        initMatrix();

        // The drawing surface takes the scaled bitmap's size, so strokes and background share one
        // coordinate space; getBroadWidth and getBroadHeight return these values.
        int viewWidth = bitmap.getWidth();
        int viewHeight = bitmap.getHeight();
        passivePaintView.getLayoutParams().height = viewHeight;
        passivePaintView.getLayoutParams().width = viewWidth;
        passivePaintView.setWidth(viewWidth);
        passivePaintView.setHeight(viewHeight);
        // Requires a callback to have been set beforehand; the fragment installs one in
        // onViewCreated, before its posted colour request runs.
        mCallback.onLoadCompleted();
    }

    @Override
    protected void initMatrix() {
        //重置tempMatrix
        if (null != bgPaintView) {
            Bitmap bgBitmap = bgPaintView.getmPaintBg();
            // An image layout fits the whole bitmap inside the measured view, while a board fits
            // its width only. For example, with a 1200x800 view and a 1200x900 bitmap, scaleW is 1
            // and scaleH is about 0.89, so isImg picks 0.89 and a board picks 1. The result is
            // then clamped to the scale limits.
            float scaleW = (float) getMeasuredWidth() / bgBitmap.getWidth();
            float scaleH = (float) getMeasuredHeight() / bgBitmap.getHeight();
            if (isImg)
                initScale = Math.min(scaleW, scaleH);
            else
                initScale = scaleW;

            if (initScale > max_scale) {
                initScale = max_scale;
            }
            if (initScale < min_scale) {
                initScale = min_scale;
            }
            tempMatrix.reset();
            tempMatrix.postScale(initScale, initScale);
            ClassPaintViewUtil.springback(tempMatrix, bgBitmap.getWidth(), bgBitmap.getHeight(), mViewWidth, mViewHeight);
            setBaseMatrix(tempMatrix);
        }
    }

    /**
     *  获取黑板宽度
     * @return int
     */
    public int getBroadWidth() {
        return passivePaintView.getmWidth();
    }

    /**
     *  获取黑板高度
     * @return int
     */
    public int getBroadHeight() {
        return passivePaintView.getmHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes given by the parent regardless of mode, then measures every child at
        // exactly the full size; onMeasure stores mViewWidth and mViewHeight, which initMatrix
        // later passes to springback.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
        //测量子布局
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);
        measureChildren(childWidthSpec, childHeightSpec);
    }
}
