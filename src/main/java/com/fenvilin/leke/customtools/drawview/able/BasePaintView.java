/*
 * Abstract drawing view that stacks a background bitmap, an optional bitmap of evenly spaced
 * horizontal guide lines, a stroke bitmap and the stroke in progress, and leaves canvas setup and
 * touch handling to subclasses. onTouchEvent tracks isMove, passes down, move and up/cancel events
 * to the abstract onTouch methods, then redraws. The first global layout after attach records the
 * view size, asks the subclass to build the paint canvas, refits the background, builds the guide
 * lines and calls synchroAndRefresh. mMatrix places the background and stroke bitmap and scales
 * both paint widths, while mRushMatrix places the cursor bitmap shown during a RUSH move.
 */
package com.fenvilin.leke.customtools.drawview.able;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fenvilin.leke.customtools.drawview.bitmap.BitmapUtils;

public abstract class BasePaintView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    //paint
    protected Paint mPaint;
    /**
     * Draws the guide lines into mSublineBitmap with a 1-pixel stroke in sublineColor.
     */
    protected Paint mSublinePaint;
    /**
     * Unscaled stroke width; changePaintWidthByScale multiplies it by the current matrix scale
     * before applying it to mPaint.
     */
    protected float paintWidth = 2;
    /**
     * Unscaled RUSH width; changePaintWidthByScale divides it by the matrix scale.
     */
    protected float rushPaitnWidth = 30;
    protected int paintColor = Color.BLACK;
    protected int sublineColor = Color.parseColor("#D9D9D9");
    protected boolean mDrawStatus = true;
    /**
     * matrixType is handed to initPaintBg when the background size differs from the view;
     * sublineMatrixType, when set, makes initSubline rescale the guide-line bitmap to the view.
     */
    protected PaintTypes.MatrixType matrixType = null, sublineMatrixType = null;
    protected Canvas mPaintCanvas;
    protected int action;
    /**
     * Last pointer position; changeRushMatrix centres the rush bitmap on it.
     */
    protected float mX, mY;
    /**
     * mPaintView is the stroke layer that mPaintCanvas draws into and onDraw shows through
     * mMatrix; mPaintBg is the background and mSublineBitmap the guide lines.
     */
    protected Bitmap mPaintBg, mSublineBitmap, mPaintView, tempCanvasBitmap;
    /**
     * While non-null, setShowSubline and isHiddenSubline treat guide lines as hidden; clearCanvas
     * and recycleAllBitmap recycle it.
     */
    protected Bitmap drawBitmap, mRushBitmap;// 建立缓冲器
    /**
     * mWidth and mHeight come from the view in onGlobalLayout or from the setters; sublineNum and
     * sublineHeight keep the last guide-line request, and a positive count wins in initSubline.
     */
    protected int mWidth, mHeight, sublineHeight, sublineNum;

    //path
    protected Path mPath, mTempPath;

    protected boolean isSychroDraw = false;
    protected boolean isEdit;
    protected boolean isMove = false;
    /**
     * left and top offset an unscaled background so it is centred; a non-zero bgWidth or bgHeight
     * replaces the view size for the stroke bitmap.
     */
    private int left = 0, top = 0, bgWidth, bgHeight;
    protected PaintTypes.PaintMode mCurType = PaintTypes.PaintMode.PAINT;
    /**
     * mInvertMatrix gets no use in this class; mRushMatrix receives the base matrix in
     * setBaseMatrix and is then rewritten by changeRushMatrix.
     */
    protected Matrix mMatrix = new Matrix(), mInvertMatrix = new Matrix(), mRushMatrix = new Matrix();
    protected Paint mRushPaint, mRushCirclePaint;
    /**
     * Opacity from 0 to 1, multiplied by 255 whenever it is applied to mPaint.
     */
    protected float alpha = 1;
    private Canvas clearCanvas;

    protected boolean isShowSubline, closeBessel;
    /**
     * When needInit is false, onGlobalLayout does not call initPaintCanvas.
     */
    private boolean notScale, mIsTeacher, needInit = true;

    /**
     * Pixel format for every stroke bitmap made by checkPaintViewIsNull, renewPaintView and
     * createStudentBitmap.
     */
    protected Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

    public BasePaintView(Context context) {
        super(context);
        // Field initializers have already run here, so initPaint sees the default width, color and
        // alpha.
        initPaint();
        mPath = new Path();
        mTempPath = new Path();
    }

    public BasePaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mPath = new Path();
        mTempPath = new Path();
    }

    /**
     * Builds all four paints from the current field values; a later change to a field reaches
     * mPaint only through the setters that reapply it.
     */
    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(paintColor);
        mPaint.setAlpha((int) (alpha * 255));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(paintWidth);

        mRushPaint = new Paint();
        mRushPaint.setAlpha(0);
        // With DST_IN, each destination pixel keeps only the source alpha's share, so a stroke
        // with this alpha-0 paint clears whatever it covers.
        mRushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mRushPaint.setAntiAlias(true);
        mRushPaint.setDither(true);
        mRushPaint.setStyle(Paint.Style.STROKE);
        mRushPaint.setStrokeJoin(Paint.Join.ROUND);
        mRushPaint.setStrokeCap(Paint.Cap.ROUND);
        mRushPaint.setStrokeWidth(rushPaitnWidth);
        mRushCirclePaint = new Paint();
        mRushCirclePaint.setColor(Color.BLACK);
        mRushCirclePaint.setStyle(Paint.Style.STROKE);

        mSublinePaint = new Paint();
        mSublinePaint.setColor(sublineColor);
        mSublinePaint.setStrokeWidth(1f);
        mSublinePaint.setAntiAlias(true);
        mSublinePaint.setDither(true);
    }

    public abstract void initPaintCanvas();

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order is background, guide lines at the view origin with no matrix, stroke bitmap
        // through mMatrix, the live path in view coordinates, then the rush bitmap on top.
        if (mPaintBg != null) {
            if (notScale) {
                canvas.drawBitmap(mPaintBg, left, top, null);
            } else {
                canvas.drawBitmap(mPaintBg, mMatrix, null);
            }
        }
        if (mSublineBitmap != null && isShowSubline) {
            canvas.drawBitmap(mSublineBitmap, 0, 0, null);
        }
        if (mPaintView != null) {
            canvas.drawBitmap(mPaintView, mMatrix, null);
        }
        // The live path is drawn only in PAINT and FLUORESCENT modes.
        if (!mPath.isEmpty() && (mCurType == PaintTypes.PaintMode.PAINT || mCurType == PaintTypes.PaintMode.FLUORESCENT))
            canvas.drawPath(mPath, mPaint);
        // The rush bitmap appears only while the pointer moves, because onTouchEvent sets isMove
        // on move and clears it on down, up and cancel.
        if (mCurType == PaintTypes.PaintMode.RUSH && isMove && mRushBitmap != null) {
            changeRushMatrix();
            canvas.drawBitmap(mRushBitmap, mRushMatrix, null);
        }
    }

    /**
     * Centres the rush bitmap on (mX, mY) and resets the scale to 1, computing the offset from the
     * scale read before the reset. Example: a 40-pixel bitmap after setBaseMatrix with scale 2 and
     * mX 100 gives x 100 - 40*2/2 = 60; on later frames the scale is already 1, so x is 80.
     */
    private void changeRushMatrix() {
        float[] values = new float[9];
        mRushMatrix.getValues(values);
        values[Matrix.MTRANS_X] = mX - (mRushBitmap.getWidth() * values[Matrix.MSCALE_X]) / 2;
        values[Matrix.MTRANS_Y] = mY - (mRushBitmap.getHeight() * values[Matrix.MSCALE_X]) / 2;
        values[Matrix.MSCALE_X] = 1;
        values[Matrix.MSCALE_Y] = 1;
        mRushMatrix.setValues(values);
    }


    public abstract void onTouchDown(MotionEvent event);

    public abstract void onTouchUp(MotionEvent event);

    public abstract void onTouchMove(MotionEvent event);

    /**
     * Needs a known size; a positive sublineNum splits the height into that many bands, otherwise
     * sublineHeight is turned into a count first.
     */
    public void initSubline() {
        if (mWidth > 0 && mHeight > 0) {
            if (sublineNum > 0) {
                showSubline4Num(sublineNum);
            } else if (sublineHeight > 0) {
                figureUpSublineNum(sublineHeight);
            }
            if (sublineMatrixType != null)
                mSublineBitmap = BitmapUtils.scaleBitmap(mSublineBitmap, mWidth, mHeight, sublineMatrixType);
        }
        invalidate();
    }

    /**
     * Line spacing is mHeight / sublineNum in integer division, for example 1000 / 7 gives 142.
     */
    public void showSubline4Num(int sublineNum) {
        this.sublineNum = sublineNum;
        if ((mHeight > 0) && (sublineNum > 0))
            showSubline4Height(mHeight / sublineNum);
    }

    /**
     * Turns a wanted spacing into a whole count and back, so lines fill the height evenly: height
     * 1000 with spacing 300 gives 3 bands of 333. The count is also stored in sublineNum, so it
     * takes priority in later initSubline calls.
     */
    public void figureUpSublineNum(int sublineHeight) {
        this.sublineHeight = sublineHeight;
        if ((mHeight > 0) && (sublineHeight > 0)) {
            int i = mHeight / sublineHeight;
            if (i > 0)
                showSubline4Num(i);
        }
    }

    /**
     * Replaces any previous guide bitmap with a new view-sized one holding a line at each multiple
     * of height below mHeight, none at the top edge; with spacing 333 and height 1000 the lines
     * land at 333, 666 and 999.
     */
    private void showSubline4Height(int height) {
        if (mSublineBitmap != null) {
            mSublineBitmap.recycle();
            mSublineBitmap = null;
        }
        if (mWidth > 0) {
            mSublineBitmap = Bitmap.createBitmap(mWidth, mHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mSublineBitmap);
            for (int i = height; i < mHeight; i = i + height)
                canvas.drawLine(0, i, mWidth, i, mSublinePaint);
        }
    }

    public abstract boolean isEdit();

    public abstract void setEdit(boolean isEdit);

    public abstract void synchroAndRefresh();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the subclass has created the stroke bitmap and its canvas, every event is consumed
        // without being forwarded.
        if ((mPaintCanvas == null) || (mPaintView == null)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                onTouchUp(event);
                break;
            // Other actions return false with no redraw and leave isMove unchanged.
            default:
                return false;
        }
        // Redraws after each handled event so the live path and the rush cursor follow the
        // pointer.
        invalidate();
        return true;
    }

    public Bitmap getDrawBitmap() {
        return mPaintView;
    }

    /**
     * Composes white, the background and the stroke bitmap at mWidth by mHeight, leaving out guide
     * lines and the unfinished path, and returns a mutable copy.
     */
    public Bitmap getDrawBitmapContainBg() {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (this.mPaintBg != null) {
            if (notScale) {
                canvas.drawBitmap(mPaintBg, left, top, null);
            } else {
                canvas.drawBitmap(mPaintBg, mMatrix, null);
            }
        }
        if (this.mPaintView != null) {
            canvas.drawBitmap(mPaintView, this.mMatrix, null);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * clearAll resets subclass state and renewPaintView allocates a blank stroke bitmap; isEdit is
     * set only when a drawBitmap existed.
     */
    public void clearCanvas() {
        clearAll();
        renewPaintView();
        if (drawBitmap != null) {
            drawBitmap.recycle();
            drawBitmap = null;
            isEdit = true;
        }
        invalidate();
    }

    public abstract void clearAll();

    public void recycleAllBitmap() {
        clearAll();
        // Setting the canvas to null first makes onTouchEvent ignore input until a subclass builds
        // a new stroke canvas.
        mPaintCanvas = null;
        if (mPaintView != null) {
            mPaintView.recycle();
            mPaintView = null;
        }
        if (drawBitmap != null) {
            drawBitmap.recycle();
            drawBitmap = null;
        }
        if (mPaintBg != null) {
            mPaintBg.recycle();
            mPaintBg = null;
        }
        if (mSublineBitmap != null) {
            mSublineBitmap.recycle();
            mSublineBitmap = null;
        }
        if (mRushBitmap != null) {
            mRushBitmap.recycle();
            mRushBitmap = null;
        }
    }

    /**
     * Switches to PAINT with a hardware layer and reapplies the zoom-scaled width, color and
     * alpha; the width, color and alpha setters all route here, so each one also leaves
     * FLUORESCENT or RUSH mode.
     */
    public void setPaintSytle() {
        setCurType(PaintTypes.PaintMode.PAINT);
        changePaintWidthByScale(getMatrixScale());
        mPaint.setColor(paintColor);
        mPaint.setAlpha((int) (alpha * 255));
    }

    /**
     * Width is applied as given, not scaled, and changePaintWidthByScale skips FLUORESCENT, so
     * this width stays fixed under zoom; alpha and layer type stay as they were.
     */
    public void setFluorescentStyle(int paintWidth, int paintColor) {
        mCurType = PaintTypes.PaintMode.FLUORESCENT;
        mPaint.setStrokeWidth(paintWidth);
        mPaint.setColor(paintColor);
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
        setPaintSytle();
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        setPaintSytle();
    }

    public void setPaintAlpha(float alpha) {
        this.alpha = alpha;
        setPaintSytle();
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setShowSubline(boolean showSubline) {
        // A background or drawBitmap forces guide lines off whatever is requested;
        // setShowSublineNew below checks only the background.
        if (mPaintBg != null || drawBitmap != null) {
            isShowSubline = false;
            invalidate();
        } else {
            isShowSubline = showSubline;
            invalidate();
        }
    }

    public void setShowSublineNew(boolean showSubline) {
        if (mPaintBg != null) {
            isShowSubline = false;
            invalidate();
        } else {
            isShowSubline = showSubline;
            invalidate();
        }
    }

    public boolean isShowSubline() {
        return isShowSubline;
    }

    public boolean isHiddenSubline() {
        return mPaintBg != null || drawBitmap != null;
    }

    /**
     * onGlobalLayout overwrites these with the view's real size when it runs.
     */
    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setCurType(PaintTypes.PaintMode mCurType) {
        this.mCurType = mCurType;
        // setRushStyle below changes the mode without this layer switch.
        if (mCurType == PaintTypes.PaintMode.RUSH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setRushStyle() {
        mCurType = PaintTypes.PaintMode.RUSH;
    }

    public PaintTypes.PaintMode getCurType() {
        return mCurType;
    }

    public int getmHeight() {
        return mHeight;
    }

    public boolean isDrawStatus() {
        return mDrawStatus;
    }

    public void setDrawStatus(boolean drawStatus) {
        this.mDrawStatus = drawStatus;
    }

    public void setmPaintBg(Bitmap mBgBitmap) {
        this.mPaintBg = mBgBitmap;
    }

    /**
     * Centring reads mWidth and mHeight, so it needs the size first. Example: view 1080 wide with
     * an 800-wide background gives left 140; a background larger than the view gives a negative
     * offset and is cropped evenly on both sides.
     */
    public void setmPaintBg(Bitmap mBgBitmap, boolean notScale) {
        this.mPaintBg = mBgBitmap;
        this.notScale = notScale;
        left = 0;
        top = 0;
        if (notScale) {
            left = (mWidth - mPaintBg.getWidth()) / 2;
            top = (mHeight - mPaintBg.getHeight()) / 2;
        }
    }

    public Bitmap getmPaintBg() {
        return mPaintBg;
    }

    public Bitmap getSublineBitmap() {
        return mSublineBitmap;
    }

    public void setSublineBitmap(Bitmap mSublineBitmap, PaintTypes.MatrixType matrixType) {
        this.mSublineBitmap = mSublineBitmap;
        this.sublineMatrixType = matrixType;
    }

    public PaintTypes.MatrixType getMatrixType() {
        return matrixType;
    }

    public void setMatrixType(PaintTypes.MatrixType matrixType) {
        this.matrixType = matrixType;
    }

    public abstract void initPaintBg(PaintTypes.MatrixType matrixType);

    public Paint getmSublinePaint() {
        return mSublinePaint;
    }

    public void setSublinePaint(Paint mSublinePaint) {
        this.mSublinePaint = mSublinePaint;
    }

    public void setSublineColor(int sublineColor) {
        this.sublineColor = sublineColor;
        if (mSublinePaint != null)
            mSublinePaint.setColor(sublineColor);
    }

    public int getSublineColor() {
        return sublineColor;
    }

    public void setRushBitmap(Bitmap rushBitmap, int scale) {
        this.mRushBitmap = BitmapUtils.resizeBitmap(rushBitmap, scale, scale);
    }

    public Bitmap getRushBitmap() {
        return mRushBitmap;
    }

    /**
     * Reapplies both paint widths at the current matrix scale.
     */
    public void setRushPaintWidth(float rushPaitnWidth) {
        this.rushPaitnWidth = rushPaitnWidth;
        if (mRushPaint != null) {
            changePaintWidthByScale(getMatrixScale());
        }
    }

    public float getRushPaintWidth() {
        return rushPaitnWidth;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Removing itself means the setup below runs once per attach, on the first layout pass.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mWidth = getWidth();
        mHeight = getHeight();
        // The canvas is created before the background refit, guide lines and synchroAndRefresh,
        // which run against the recorded size.
        if (mPaintView == null && needInit)
            initPaintCanvas();

        // Refits when either the width or the height differs from the view.
        if (mPaintBg != null && matrixType != null && (mPaintBg.getWidth() != mWidth || mPaintBg.getHeight() != mHeight))
            initPaintBg(matrixType);

        if (isShowSubline)
            initSubline();

        synchroAndRefresh();
    }

    public void setIsTeacher(boolean mIsTeacher) {
        this.mIsTeacher = mIsTeacher;
    }

    public boolean isTeacher() {
        return mIsTeacher;
    }

    /**
     * Copies the values into both matrices; mRushMatrix keeps the base scale only until
     * changeRushMatrix resets it to 1.
     */
    public void setBaseMatrix(Matrix baseMatrix) {
        this.mMatrix.set(baseMatrix);
        this.mRushMatrix.set(baseMatrix);
    }

    /**
     * Returns the live matrix, so changes made through it move the background and stroke bitmap on
     * the next draw.
     */
    public Matrix getBaseMatrix() {
        return mMatrix;
    }

    /**
     * Stroke width grows with zoom and RUSH width shrinks: at scale 2, paintWidth 2 becomes 4 and
     * rushPaitnWidth 30 becomes 15.
     */
    public void changePaintWidthByScale(float scale) {
        if (mCurType != PaintTypes.PaintMode.FLUORESCENT) {
            mPaint.setStrokeWidth(paintWidth * scale);
            mRushPaint.setStrokeWidth(rushPaitnWidth / scale);
        }
    }

    /**
     * Reads only the X scale entry of mMatrix.
     */
    public float getMatrixScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Returns false when it has just created the bitmap, true otherwise, including when the width
     * is still 0 and nothing was made; it does not create mPaintCanvas.
     */
    protected boolean checkPaintViewIsNull() {
        if (mPaintView == null && mWidth != 0) {
            mPaintView = Bitmap.createBitmap(getPaintViewWidth(),
                    getPaintViewHeight(), mConfig);
            return false;
        }
        return true;
    }

    public void renewPaintView() {
        renewPaintView(true);
    }

    /**
     * true always allocates a new bitmap and canvas; false wipes the existing bitmap in place,
     * creating a canvas for it if needed, and falls back to allocation when no bitmap exists yet.
     */
    public void renewPaintView(boolean needRecycle) {
        if (getPaintViewWidth() == 0) {
            return;
        }
        if (!needRecycle && mPaintView != null) {
            if (mPaintCanvas == null) {
                mPaintCanvas = new Canvas(mPaintView);
            }
            mPaintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            mPaintView = Bitmap.createBitmap(getPaintViewWidth(),
                    getPaintViewHeight(), mConfig);
            mPaintCanvas = new Canvas(mPaintView);
        }
    }

    protected Bitmap createStudentBitmap() {
        return Bitmap.createBitmap(getPaintViewWidth(),
                getPaintViewHeight(), mConfig);
    }

    /**
     * A non-zero bgWidth takes priority over the view width; getPaintViewHeight does the same with
     * bgHeight.
     */
    protected int getPaintViewWidth() {
        int width = mWidth;
        if (bgWidth != 0) {
            width = bgWidth;
        }
        return width;
    }

    /**
     * Clears the given bitmap to transparent in place and returns the same object.
     */
    protected Bitmap clearBitmap(Bitmap bitmap) {
        clearCanvas = new Canvas(bitmap);
        clearCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return bitmap;
    }

    protected int getPaintViewHeight() {
        int height = mHeight;
        if (bgHeight != 0) {
            height = bgHeight;
        }
        return height;
    }

    public void setCloseBessel(boolean closeBessel) {
        this.closeBessel = closeBessel;
    }

    public void setNeedInit(boolean needInit) {
        this.needInit = needInit;
    }

    public void setConfig(Bitmap.Config config) {
        this.mConfig = config;
    }

    public void setBgWidth(int bgWidth) {
        this.bgWidth = bgWidth;
    }

    public void setBgHeight(int bgHeight) {
        this.bgHeight = bgHeight;
    }
}
