/*
 * Records touch strokes as paths drawn onto an off-screen bitmap (mPaintView, through
 * mPaintCanvas). It also replays stroke records received as StrokeData onto that bitmap or onto a
 * separate temporary bitmap. Finished local strokes go into savePath. Undo moves the newest one to
 * rebackPath and redo moves it back; both rebuild the bitmap from drawBitmap or a blank bitmap and
 * redraw every saved path. Incoming records are dispatched on their numeric mode, and records that
 * arrive before mPaintView exists wait in synchorData until synchroAndRefresh() is called.
 */
package com.fenvilin.leke.customtools.drawview.paintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvilin.leke.customtools.drawview.model.PathPaint;
import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.able.BasePaintView;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;
import com.fenvilin.leke.customtools.drawview.bitmap.BitmapUtils;
import com.fenvilin.leke.customtools.drawview.bitmap.TextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * function:原画笔View
 */

public class PaintView extends BasePaintView {
    /**
     * Set by synchroDraw once any stroke record has been replayed; nothing here resets it.
     */
    protected boolean isSynchored =false;
    private OnDrawStatusListener mOnDrawStatusListener;
    /**
     * Finished strokes in drawing order, which form the undo history.
     */
    private List<PathPaint> savePath = new ArrayList<>();
    /**
     * Strokes removed by undo, newest last; cleared whenever a new stroke finishes.
     */
    private List<PathPaint> rebackPath = new ArrayList<>();
    /**
     * Minimum per-axis movement, in pixels, needed before a move is smoothed with a quadratic
     * curve.
     */
    private static final float TOUCH_TOLERANCE = 4;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On devices whose display id matches either ROM check, finger touches are consumed and
        // ignored, so only non-finger tools can draw.
        if (isStudent4Rom(Build.DISPLAY)||isStudentRom(Build.DISPLAY)) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                return true;
            }
        }
        // Returning false when drawing is off leaves the event unconsumed.
        if (!isDrawStatus()) {
            return false;
        }
        return super.onTouchEvent(event);

    }

    protected Paint mTextPaint;
    protected Paint drawPaint;

    /**
     * Stroke records received while mPaintView was still null.
     */
    protected List<StrokeData> synchorData = new ArrayList<>();

    public PaintView(Context context) {
        super(context);
        initSynchorePaint();
    }

    public PaintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSynchorePaint();
    }

    /**
     * drawPaint is shared by every replayed line, circle and rectangle, and its color, width and
     * alpha are reset for each record; mTextPaint is shared by replayed text.
     */
    private void initSynchorePaint() {
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(paintColor > 0 ? Color.parseColor("#000000") : paintColor);
        // alpha is a fraction; for example, 0.5 gives 127.
        drawPaint.setAlpha((int) (alpha * 255));
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setDither(true);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeWidth(paintWidth > 0 ? paintWidth : 2f);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.WHITE);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        // Starts a new subpath at the touch point and stores it as the previous point for the next
        // move.
        action = MotionEvent.ACTION_DOWN;
        mPath.moveTo(event.getX(), event.getY());
        mX = event.getX();
        mY = event.getY();
    }

    @Override
    public void onTouchMove(MotionEvent event) {
        action = MotionEvent.ACTION_MOVE;
        //上一次点和当前点的距离
        float dx = Math.abs(event.getX() - mX);
        float dy = Math.abs(event.getY() - mY);
        // 未关闭贝塞尔且两点间隔不小于TOUCH_TOLERANCE时用二次贝塞尔曲线连接，否则直接连线
        if (!closeBessel && (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)) {
            mPath.quadTo(mX, mY, (event.getX() + mX)/2, (event.getY() + mY)/2);
            mX = event.getX();
            mY = event.getY();
        } else {
            mPath.lineTo(event.getX(), event.getY());
            mX = event.getX();
            mY = event.getY();
        }
        // Rush strokes are drawn onto the bitmap on every move, not only at touch up, using the
        // path mapped into bitmap coordinates.
        if (getCurType() == PaintTypes.PaintMode.RUSH) {
            getInvertPath(mPath);
            mPaintCanvas.drawPath(mTempPath, mRushPaint);
            changePaintWidthByScale(getMatrixScale());
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        isEdit = true;
        action = MotionEvent.ACTION_UP;
        // Ends the path exactly at the lift point, since the last quad stops at a midpoint.
        mPath.lineTo(event.getX(), event.getY()); // 最后不闭合
        PathPaint pathPaint;
        // Maps the screen-space path into bitmap space before drawing and saving it, so the saved
        // path lines up with the bitmap under the current matrix.
        getInvertPath(mPath);
        if (getCurType() == PaintTypes.PaintMode.RUSH) {
            mPaintCanvas.drawPath(mTempPath, mRushPaint);
            pathPaint = new PathPaint(mTempPath, mRushPaint);
        } else {
            mPaintCanvas.drawPath(mTempPath, mPaint);
            pathPaint = new PathPaint(mTempPath, mPaint);
        }
        changePaintWidthByScale(getMatrixScale());
        // A rush stroke enters the history only when savePath already holds at least one stroke;
        // any other stroke is always saved.
        if (getCurType() == PaintTypes.PaintMode.RUSH) {
            if(savePath.size()>0){
                savePath.add(pathPaint);
            }
        }else{
            savePath.add(pathPaint);
        }
        // Any new stroke empties the redo stack.
        rebackPath.clear();
        if (mOnDrawStatusListener != null) {
            mOnDrawStatusListener.onStatusChanged(savePath.size(), rebackPath.size());
        }
        // Clears the screen-space path for the next stroke once its mapped version has been drawn
        // and saved.
        mPath.reset();
    }


    /**
     * Writes the bitmap-space form of path into mTempPath. In FLUORESCENT mode, mTempPath becomes
     * the same object as path, with no mapping.
     */
    private void getInvertPath(Path path) {
        if(mCurType== PaintTypes.PaintMode.FLUORESCENT){
            mTempPath = path;
            return;
        }
        // 屏幕坐标转图片坐标
        mMatrix.invert(mInvertMatrix);
        path.transform(mInvertMatrix, mTempPath);
        mPaint.setStrokeWidth(paintWidth);
    }

    /**
     * Empties both histories without touching the bitmap.
     */
    public void clearAll() {
        savePath.clear();
        rebackPath.clear();
        isEdit = false;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only false has an effect, clearing the histories; true is ignored.
     */
    public void setEdit(boolean isEdit) {
        if (!isEdit) {
            clearAll();
        }
    }

    /**
     * A new bitmap is built only when the view size is known; otherwise an existing mPaintView is
     * kept and given a new canvas. drawBitmap, when set, is copied in at the origin as the
     * starting content.
     */
    public void initPaintCanvas() {
        if (mWidth > 0 && mHeight > 0) {
            mPaintView = Bitmap.createBitmap(mWidth, mHeight, mConfig);
        }
        if(mPaintView!=null){
            mPaintCanvas = new Canvas(mPaintView);
            if(drawBitmap!=null){
                mPaintCanvas.drawBitmap(drawBitmap,0,0,null);
            }
            invalidate();
        }
    }

    /**
     * Rescales mPaintBg to the view size according to the matrix type, replacing the old bitmap
     * and recycling it and the intermediate copy.
     */
    public void initPaintBg(PaintTypes.MatrixType type) {
        matrixType=type;
        setShowSubline(false);
        if (mWidth > 0 && mHeight > 0) {
            if (mPaintBg != null) {
                Bitmap bitmap = BitmapUtils.scaleBitmap(mPaintBg.copy(Bitmap.Config.ARGB_8888, true),
                        mWidth, mHeight, type);
                mPaintBg.recycle();
                mPaintBg = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
            }
        }
        invalidate();
    }

    @Override
    public void synchroAndRefresh() {
            // Takes a snapshot and empties the queue before replaying, because
            // synchroAndRefresh(list) puts records back into synchorData while mPaintView is null.
            // Without the copy, the queue would be appended to itself.
            List<StrokeData> pending = new ArrayList<>(synchorData);
            synchorData.clear();
            synchroAndRefresh(pending);
    }

    /**
     * Rebuilds the bitmap from drawBitmap, or a blank bitmap of the view size, and redraws every
     * remaining saved path. Strokes drawn by the synchro methods are not in savePath, so they do
     * not reappear.
     */
    public void undo() {
        if (savePath.size() > 0) {
            if(drawBitmap!=null){
                mPaintView=drawBitmap.copy(Bitmap.Config.ARGB_8888,true);
            }else{
                mPaintView=Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
            }
            mPaintCanvas.setBitmap(mPaintView);
            PathPaint lastPathPaint = savePath.remove(savePath.size() - 1);
            rebackPath.add(lastPathPaint);
            for (PathPaint tempPath : savePath) {
                mPaintCanvas.drawPath(tempPath.path, tempPath.paint);
            }
            invalidate(); // 刷新
            if (mOnDrawStatusListener != null) {
                mOnDrawStatusListener.onStatusChanged(savePath.size(), rebackPath.size());
            }
        }
    }

    /**
     * Mirror of undo: moves the newest undone stroke back into savePath and rebuilds the bitmap
     * the same way.
     */
    public void redo() {
        if (rebackPath != null && rebackPath.size() > 0) {
            if(drawBitmap!=null){
                mPaintView=drawBitmap.copy(Bitmap.Config.ARGB_8888,true);
            }else{
                mPaintView=Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
            }
            mPaintCanvas.setBitmap(mPaintView);
            PathPaint path = rebackPath.get(rebackPath.size() - 1);
            savePath.add(path);
            rebackPath.remove(path);
            for (PathPaint tempPath : savePath) {
                mPaintCanvas.drawPath(tempPath.path, tempPath.paint);
            }
            invalidate(); // 刷新
            if (mOnDrawStatusListener != null) {
                mOnDrawStatusListener.onStatusChanged(savePath.size(), rebackPath.size());
            }
        }
    }

    /**
     * Color and width are used as given, and scale is the alpha fraction. Hidden records go to
     * tempCanvasBitmap instead of mPaintView.
     */
    private void synchroFreeDraw(Path path, StrokeData data) {
        drawPaint.setColor(data.color);
        drawPaint.setStrokeWidth((float) data.width);
        drawPaint.setAlpha((int) (data.scale * 255));
        Canvas canvas=null;
        checkPaintViewIsNull();
        if(data.hidden){
            canvas=new Canvas(tempCanvasBitmap);
        }else{
            canvas=new Canvas(mPaintView);
        }
        canvas.drawPath(path, drawPaint);
    }

    /**
     * The first two points are opposite corners. Records with fewer than two points draw nothing,
     * and extra points are ignored.
     */
    private void synchroDrawRectangular(StrokeData data) {
        List<Point> list=data.points;
        if(list==null||list.size()<2){
            return;
        }
        float[] pts=new float[]{
                list.get(0).x,
                list.get(0).y,
                list.get(1).x,
                list.get(1).y
        };
        drawPaint.setColor(data.color);
        drawPaint.setStrokeWidth((float) data.width);
        drawPaint.setAlpha((int) (data.scale * 255));
        Canvas canvas=null;
        checkPaintViewIsNull();
        if(data.hidden){
            canvas=new Canvas(tempCanvasBitmap);
        }else{
            canvas=new Canvas(mPaintView);
        }
        canvas.drawRect(pts[0], pts[1], pts[2], pts[3], drawPaint);
    }

    /**
     * Draws the oval inscribed in the box spanned by the first two points.
     */
    private void synchroDrawCircle(StrokeData data) {
        List<Point> list=data.points;
        if(list==null||list.size()<2){
            return;
        }
        float[] pts=new float[]{
                list.get(0).x,
                list.get(0).y,
                list.get(1).x,
                list.get(1).y
        };
        RectF rectF = new RectF(pts[0], pts[1], pts[2], pts[3]);
        drawPaint.setColor(data.color);
        drawPaint.setStrokeWidth((float) data.width);
        drawPaint.setAlpha((int) (data.scale * 255));
        checkPaintViewIsNull();
        Canvas canvas=null;
        if(data.hidden){
            canvas=new Canvas(tempCanvasBitmap);
        }else{
            canvas=new Canvas(mPaintView);
        }
        canvas.drawOval(rectF, drawPaint);
    }

    /**
     * Record fields are reused as text style: visible turns on underline, selected turns on fake
     * bold, and locked adds a left skew. Sizes are fractions of the paint view; for example, width
     * 0.05 at a view width of 1000 gives 50 px text, and alpha 0.3 gives a 300 px wrap width.
     */
    private void synchroDrawText(StrokeData data) {
        mTextPaint.setUnderlineText(data.visible);
        mTextPaint.setFakeBoldText(data.selected);
        if(data.locked){
            mTextPaint.setTextSkewX(-0.5f);
        }
        int viewHeight = getPaintViewHeight();
        int viewWidth = getPaintViewWidth();
        mTextPaint.setColor(data.color);
        mTextPaint.setTextSize((float) (data.width * viewWidth));
        int offsety = (int) (data.offsetY * viewHeight);
        int offsetx = (int) (data.offsetX * viewHeight);
        int textWidth = (int) (data.alpha * viewWidth);
        TextWrapper textWrapper = new TextWrapper(data.label,textWidth,
                offsety, (float) viewWidth - textWidth, viewHeight, offsetx,mTextPaint);
        textWrapper.reset();
        Canvas canvas=null;
        checkPaintViewIsNull();
        if(data.hidden){
            canvas=new Canvas(tempCanvasBitmap);
        }else{
            canvas=new Canvas(mPaintView);
        }
        textWrapper.drawLines(canvas);

        /*** 还原 用于其它地方使用 ***/
        mTextPaint.setUnderlineText(false);
        mTextPaint.setFakeBoldText(false);
        mTextPaint.setTextSkewX(0f);
    }

    /**
     * Uses the shared rush paint and changes only its stroke width.
     */
    private void synchroRush(Path path, StrokeData data) {
        checkPaintViewIsNull();
        mRushPaint.setStrokeWidth((float) data.width);
        Canvas canvas =null;
        if(data.hidden){
            canvas=new Canvas(tempCanvasBitmap);
        }else{
            canvas=new Canvas(mPaintView);
        }
        canvas.drawPath(path, mRushPaint);
    }

    /**
     * Ignores records until the view has a width, and creates tempCanvasBitmap lazily for the
     * first hidden record. Modes 0 and 2 draw a free path, 1 an oval, 3 a rectangle, 4 rush and 5
     * text. Other values draw nothing, and modes 0, 2 and 4 also need a non-null path.
     */
    public void synchroDraw(StrokeData data) {
        if (data == null || mWidth==0) {
            return;
        }
        if (data.hidden && tempCanvasBitmap == null) {
            tempCanvasBitmap = createStudentBitmap();
        }
        isSynchored =true;
        switch (data.mode) {
            case 4:
                if(data.path!=null){
                    synchroRush(data.path, data);
                }
                break;
            case 1:
                synchroDrawCircle(data);
                break;
            case 0:
            case 2:
                if(data.path!=null){
                    synchroFreeDraw(data.path, data);
                }
                break;
            case 3:
                synchroDrawRectangular(data);
                break;
            case 5:
                synchroDrawText(data);
                break;
            default:
                break;
        }
    }

    public void synchroAndRefresh(StrokeData data) {
        synchroDraw(data);
        invalidate();
    }

    /**
     * Queues the whole list while the bitmap does not exist; otherwise replays each record and
     * redraws once.
     */
    public void synchroAndRefresh(List<StrokeData> list) {
        if(mPaintView==null){
            synchorData.addAll(list);
            return;
        }
        if (list != null && list.size() > 0) {
            for (StrokeData data : list) {
                synchroDraw(data);
            }
            invalidate();
        }
    }

    public void setmOnDrawStatusListener(OnDrawStatusListener mOnDrawStatusListener) {
        this.mOnDrawStatusListener = mOnDrawStatusListener;
    }

    /**
     * Called with both history sizes after each finished stroke, undo and redo.
     */
    public interface OnDrawStatusListener {
        void onStatusChanged(int saveSteps, int rebackSteps);
    }

    public void setDrawBitmap(Bitmap bitmap) {
        this.drawBitmap=bitmap;
    }

    // 以"-"分隔后第二段为 student
    public static boolean isStudentRom(String display) {
        // Null or empty input, or fewer than two segments, returns false; the comparison is
        // case-sensitive.
        if (!TextUtils.isEmpty(display)) {
            String[] rom_info = display.split("-");
            if (rom_info != null && rom_info.length > 1) {
                if ("student".equals(rom_info[1])) {
                    return true;
                }
            }
        }
        return false;
    }
    //LEKE-HW-Sxxxxx
    public static boolean isStudent4Rom(String display) {
        // The first two segments are compared ignoring case, and the third only has to start with
        // S or s; any further segments are ignored.
        if (!TextUtils.isEmpty(display)) {
            String[] rom_info = display.split("-");
            if (rom_info != null && rom_info.length > 2) {
                String leke = rom_info[0];
                String hw = rom_info[1];
                String ser = rom_info[2];
                if (!TextUtils.isEmpty(leke) && "LEKE".equalsIgnoreCase(leke)) {
                    if (!TextUtils.isEmpty(hw) && "HW".equalsIgnoreCase(hw)) {
                        if (!TextUtils.isEmpty(ser) && ser.length() > 0 && "S".equalsIgnoreCase(ser.subSequence(0, 1).toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
