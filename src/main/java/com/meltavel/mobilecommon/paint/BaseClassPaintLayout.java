/*
 * Stacks two full-size paint views, a background layer and a drawing layer, and routes the host's
 * board commands to them. Both views are created in the constructor but attached only on the first
 * global layout, with the background at index 0 below the drawing layer at index 1. Most setters
 * forward to the drawing layer, while the transform matrix goes to both so strokes and background
 * move together. Subclasses supply stroke syncing, matrix setup and move handling. Scale begin and
 * end reset touchTime, and scale end reports the background's scale to the listener.
 */
package com.meltavel.mobilecommon.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.able.PaintListener;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;

public abstract class BaseClassPaintLayout extends FrameLayout {

    /**黑板的缩放范围*/
    public float max_scale = ClassPaintConstants.BLACKBROAD_MAX_SCALE;
    public float min_scale = ClassPaintConstants.BLACKBROAD_MIN_SCALE;

    /**绘图界面*/
    protected BaseClassPaintView passivePaintView;
    /**背景界面*/
    protected BaseClassPaintView bgPaintView;

    protected Context mContext;

    /**view的宽度和高度 */
    protected int mViewWidth,mViewHeight;
    protected int preWidth,preHeight;
    protected long prePageTime;

    /**是否正在加载*/
    protected boolean isLoading = true;
    protected long touchTime = 0l;
    protected float initScale;
    /**是否开始缩放*/
    protected boolean scaleBegin;
    protected float mStartX,mStartY;
    protected double mScrollY;

    /**临时变量*/
    protected Matrix tempMatrix = new Matrix();

    protected boolean isImg = false;

    protected float mDensity;
    protected Callback mCallback;
    protected OnScaleChangeListener mScaleChangeListener;

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public interface Callback {
        void onGlobalLayout();
        void onLoadCompleted();
    }

    public BaseClassPaintLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseClassPaintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

        getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the views attach only once, on the first
                    // layout, after the layout has been measured.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initSelfPaintView();
                }
            });
    }
    /**
     * 初始化绘图界面和背景界面
     */
    private void initView() {
        passivePaintView = new BaseClassPaintView(mContext,true);
        bgPaintView = new BaseClassPaintView(mContext,false);
        mDensity =  getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * 将绘图和板书展示的view添加到界面上去
     */
    private void initSelfPaintView() {
        // Removing before adding puts both views at these fixed indices even if they are already
        // children.
        removeView(bgPaintView);
        removeView(passivePaintView);
        addView(bgPaintView, 0);
        addView(passivePaintView, 1);
    }

    @Override
    public void addView(View child, int index) {
        // A view that already has a parent is detached first, since ViewGroup rejects adding a
        // child that has one; every child is then forced to fill this layout.
        if (child.getParent() != null) {
            ViewGroup vp = (ViewGroup) child.getParent();
            vp.removeView(child);
        }
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(child, index);
    }

    @Override
    public void addView(View child) {
        if (child.getParent() != null) {
            ViewGroup vp = (ViewGroup) child.getParent();
            vp.removeView(child);
        }
        child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(child);
    }

    /**
     * 释放位图，绘图界面把它创建的位图释放
     */
    public void recycleAllBitmap() {
        // Only the drawing layer's bitmaps are released; the background layer is not asked to
        // release anything.
        if (passivePaintView != null) passivePaintView.recycleAllBitmap();
    }

    /**
     * 获取背景图的宽度
     * @return
     */
    public int getBgWidth(){
        // Returns 0 when no background bitmap is loaded, so callers can treat 0 as no background.
        if(bgPaintView != null && bgPaintView.getmPaintBg() != null){
            return bgPaintView.getmPaintBg().getWidth();
        }else{
            return 0;
        }
    }

    /**
     * 获取背景图的高度
     * @return
     */
    public int getBgHeight(){
        if(bgPaintView != null && bgPaintView.getmPaintBg() != null){
            return bgPaintView.getmPaintBg().getHeight();
        }else{
            return 0;
        }
    }

    /**
     * 同步路径
     *
     * @param sd
     *            同步的路径
     */
    protected abstract void syncDraw(StrokeData sd) ;

    public void syncAndRefresh(StrokeData sd) {
        // Strokes arriving while loading are dropped, not queued.
        if (!isLoading)
            syncDraw(sd);
    }


    /**
     * 获取绘图动作
     * <p/>
     * <ul>
     * <li>{@link ClassPaintConstants#FREE_DRAW}</li>
     * <li>{@link ClassPaintConstants#RUBBER}</li>
     * <li>{@link ClassPaintConstants#SCALE}</li>
     * </ul>
     */
    public int getDoWhat() {
        // Mode reads and writes go to the drawing layer only; the background layer keeps its
        // default SCALE mode.
        return passivePaintView.getDoWhat();
    }

    /**
     * 设置绘图动作
     * <ul>
     * <li>{@link ClassPaintConstants#FREE_DRAW}</li>
     * <li>{@link ClassPaintConstants#RUBBER}</li>
     * <li>{@link ClassPaintConstants#SCALE}</li>
     * </ul>
     */
    public void setDoWhat(int doWhat) {
        this.passivePaintView.setDoWhat(doWhat);
    }

    /**
     * 初始化界面的矩阵
     */
    protected abstract void initMatrix();

    /**
     * 设置矩阵
     * @param matrix
     */
    public void setBaseMatrix(Matrix matrix) {
        this.passivePaintView.setBaseMatrix(matrix);
        // The same matrix goes to both layers so drawings stay aligned with the background; each
        // layer is redrawn only when it has a bitmap to show.
        if (this.passivePaintView != null && this.passivePaintView.getDrawBitmap() != null) {
            this.passivePaintView.invalidate();
        }
        this.bgPaintView.setBaseMatrix(matrix);
        if (this.bgPaintView.getmPaintBg() != null){
            this.bgPaintView.invalidate();
        }
    }

    /**
     * 开始缩放
     */
    public void setScaleBegin(){
        scaleBegin = true;
        touchTime = 0l;
    }

    /**
     * 移动事件
     * @param event
     */
    protected abstract void onMoveTouch(MotionEvent event);

    /**
     * 结束缩放
     */
    public void setScaleEnd(){
        scaleBegin = false;
        touchTime = 0l;
        // Reports the background layer's scale, while getMatrixScale reads the drawing layer's.
        if (mScaleChangeListener != null)
            mScaleChangeListener.onScaleChange(bgPaintView.getMatrixScale());
    }

    /**
     * 清除画布
     */
    public void clearCanvas() {
        // Without a drawing bitmap there is nothing to clear, so nothing happens.
        if (this.passivePaintView.getDrawBitmap() != null) {
            this.passivePaintView.renewPaintView(false);
            this.passivePaintView.invalidate();
        }
    }

    /**
     * 是否是本地图片
     * @param isImg
     */
    public void setImg(boolean isImg){
        this.isImg = isImg;
    }

    /**
     * 设置画笔
     */
    public void setPaintSytle() {
        // Both setPaintSytle and setCurType turn drawing on before changing the pen.
        this.passivePaintView.setDrawStatus(true);
        this.passivePaintView.setPaintSytle();
    }

    /**
     * 设置画笔类型
     */
    public void setCurType(PaintTypes.PaintMode type) {
        this.passivePaintView.setDrawStatus(true);
        this.passivePaintView.setCurType(type);
    }

    /**
     * 设置画笔颜色
     * @param color
     *            颜色
     */
    public void setPaintColor(int color) {
        this.passivePaintView.setPaintColor(color);
    }

    /**
     * 获取缩放比例
     *
     * @return 缩放比例
     */
    public float getMatrixScale() {
        return this.passivePaintView.getMatrixScale();
    }

    /**
     * 设置背景色为白色
     *
     * @param bitmap
     *            背景图
     */
    public void setPaintBg(Bitmap bitmap) {
        // Only sets the background layer's color to white; the bitmap argument is not read.
        this.bgPaintView.setBackgroundColor(Color.WHITE);
    }

    /**
     * 按大小调节笔宽
     *
     * @param scale
     */
    public void changePaintWidthByScale(float scale) {
        this.passivePaintView.changePaintWidthByScale(scale);
    }

    /**
     * 设置绘图同步监听
     *
     * @param pl
     *            同步监听对象
     */
    public void setDrawSynchroListener(PaintListener pl) {
        this.passivePaintView.setDrawSynchroListener(pl);
    }

    /**
     * 设置缩放尺寸的监听事件
     * @param scaleChangeListener
     */
    public void setScaleChangeListener(OnScaleChangeListener scaleChangeListener){
        mScaleChangeListener = scaleChangeListener;
    }

    /**
     * 是否在加载
     */
    public boolean isLoading(){
        // A background layer with zero width has not been laid out, so it counts as loading
        // whatever the flag says.
        if (bgPaintView.getWidth() == 0){
            return true;
        }
        return isLoading;
    }

    /**
     * 设置擦除笔的宽度
     * @param width 宽度px
     */
    public void setRushPaintWidth(float width){
        // Converts pixels to density-independent units before passing them on, e.g. 6 px at
        // density 3.0 gives 2.
        float rushWidth = width / mDensity;
        passivePaintView.setRushPaintWidth(rushWidth);
    }

    public float getMaxScale() {
        return max_scale;
    }

    public float getMinScale() {
        return min_scale;
    }

    public Matrix getTempMatrix() {
        return tempMatrix;
    }

    public void setMaxScale(float scale){
        this.max_scale = scale;
    }

    public void setMinScale(float scale){
        this.min_scale = scale;
    }

    /**
     * 图片和黑板缩放的监听
     */
    public interface OnScaleChangeListener {
        void onScaleChange(float scale);

        void onScrollChange();
    }
}
