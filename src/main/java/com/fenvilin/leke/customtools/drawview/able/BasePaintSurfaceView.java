/*
 * Layered drawing surface. Touch points go to the native pen engine (HWPenEngine), which draws ink
 * into a shared int pixel buffer. renderRect copies the dirty region of that buffer into a live
 * stroke bitmap and paints a white base, an optional background and a committed overlay beneath
 * it. When the pen lifts, the stroke bitmap is baked into the overlay through the inverse view
 * matrix and then cleared. Buffers are only sized in surfaceCreated, so setters called earlier
 * just store their bitmap or colour for initSurface to apply. A registered PaintListener receives
 * the points in batches, mapped to overlay coordinates.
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
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hanvon.penenginejni.HWPenEngine;
import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.bitmap.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description:画板View
 */
public class BasePaintSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    protected SurfaceHolder holder;
    protected Bitmap canvasBitmap; //绘制笔迹的bitmap
    protected Bitmap editBitmap; //手写本编辑bitmap  仅显示内容
    protected Bitmap overlayBitmap; //底层bitmap
    protected Bitmap bgBitmap; //背景图
    protected Canvas overlayCanvas;

    protected int width; //canvasView的宽高
    protected int height;
    protected Paint erasePaint; //橡皮擦paint
    protected boolean pressureEnabled = true; // 压感开关
    protected boolean isDrawing = false;
    /**
     * Row-major ARGB buffer of width*height ints that the pen engine draws into, since it is
     * handed to initialize. Whenever canvasBitmap is changed directly, this must be refilled with
     * getPixels, or the next renderRect copy would write stale pixels back.
     */
    private int[] pixels;
    /**
     * Handle returned by HWPenEngine.initialize and passed to every engine call. It stays 0 until
     * initSurface runs, and undo replaces it.
     */
    private long penHandle; //绘制句柄  native方法用

    /**
     * Raw view-coordinate points collected since the last batch; commitStroke maps them in place
     * before sending.
     */
    private List<Point> points = new ArrayList<>();
    private StrokeData strokeData = null;

    /**
     * -1 means no size was set; commitStroke and undo then fall back to 4.
     */
    protected int strokeWidth = -1;
    /**
     * Packed ARGB colour from setPaintColor; its initial value of 1 is reported to the listener as
     * black.
     */
    protected int colorIndex = 1;
    protected float eraserSize = 30f;
    protected int penStyle = 0;
    protected boolean enabled = true;  //默认可操作
    private Paint paint;
    /**
     * Chooses, inside initSurface, how a background stored before the surface existed is prepared.
     */
    protected PaintTypes.LayerType drawMode = PaintTypes.LayerType.NONE; //绘制模式
    /**
     * When true, the next ACTION_DOWN calls restorePixels, which sets this back to false.
     */
    protected boolean autoClear = false;
    /**
     * Filled by the engine with the dirty box as left, top, right, bottom, in view pixels.
     */
    int[] strokeBounds;

    /**
     * Number of collected points that triggers a batch during ACTION_MOVE; set through
     * setDrawSynchroListener.
     */
    protected  int pointThreshold = 5;

    /**
     * Set on ACTION_DOWN and cleared on UP or CANCEL, so a second DOWN cannot restart a running
     * stroke and MOVE or UP without a DOWN is ignored.
     */
    private boolean strokeActive;

    /**
     * Applied when the background and overlay are drawn to the screen; its inverse maps touch
     * points and the stroke layer back into overlay coordinates.
     */
    protected Matrix matrix = new Matrix(); //图形的缩放 跟随matrix
    protected Matrix inverseMatrix = new Matrix(); //Bitmap转换 matrix
    private Path strokePath = new Path(); //橡皮擦path
    private float[] mappedPoint = new float[2];

    private RefreshCallback surfaceListener;
    /**
     * When true, drawLayers skips the white base fill.
     */
    protected boolean transparentBg = false; //透明
    float[] mapped = new float[2]; //map对应的点

    public BasePaintSurfaceView(Context context) {
        super(context);
        initPaint();
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
    }

    public BasePaintSurfaceView(Context context, Bitmap bitmap, PaintTypes.LayerType drawMode) {
        super(context);
        this.initPaint();
        this.drawMode = drawMode;
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        this.bgBitmap = bitmap;
    }

    public BasePaintSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
    }

    private void initPaint() {
        erasePaint = new Paint();
        erasePaint.setAlpha(0);
        // DST_IN with a paint of alpha 0 multiplies the destination by 0, so the path clears
        // overlay pixels. Width is 40 until setHardErase(float) sets a size.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setAntiAlias(true); //抗锯齿
        erasePaint.setDither(true); //防抖
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(40f);
    }

    /**
     * The first creation allocates every buffer at the view's current size. Later creations keep
     * the existing bitmaps and only repaint them onto the new surface. The listener is told only
     * after the buffers exist.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (canvasBitmap == null) {
            initSurface(getWidth(), getHeight());
        } else {
            redraw();
        }
        if (surfaceListener != null) {
            surfaceListener.onRefresh();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 硬件初始化canvas预处理
     *
     * @param width
     * @param height
     */
    private void initSurface(int width, int height) {
        // The order matters here. pixels is filled from canvasBitmap before the engine receives
        // it, and basePixels keeps that first state for undo. The colour is applied only when no
        // background bitmap is stored. The overlay then takes the background's size so committed
        // ink lines up with it under matrix; for example, a 2000x3000 big bitmap on a 1080x1920
        // view gives a 2000x3000 overlay.
        this.width = width;
        this.height = height;
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        strokeBounds = new int[4];
        paint = new Paint();
        pixels = new int[width * height]; //全局像素
        basePixels = new int[width * height];
        canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height); //整个频幕绘制缓冲区
        System.arraycopy(pixels, 0, basePixels, 0, pixels.length); //绘图笔初始范围
        bufferCanvas = new Canvas(canvasBitmap);
        penHandle = HWPenEngine.initialize(width, height, pixels);
        HWPenEngine.setPenStyle(penHandle, 3);
        HWPenEngine.setSize(penHandle, 4);
        //背景色
        if (!TextUtils.isEmpty(bgColor) && bgBitmap == null) setDrawBgColor(bgColor);
        switch (drawMode) {
            case BG://背景图
                if (tileBg) {
                    Bitmap tile = bgBitmap;
                    bgBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                    BitmapUtils.tileBitmap(tile, bgBitmap);
                } else {
                    bgBitmap = BitmapUtils.resizeBitmap(bgBitmap, this.width, this.height);
                }
                break;
            case BITMAP://习题
                setDrawBitmap(bgBitmap);
                break;
            case EDITBITMAP://笔记本
                setDrawEditBitmap(editBitmap);
                break;
            case BIGBITMAP://大图
                setBigBitmap(bgBitmap);
                break;
            default:
                break;
        }
        if (bgBitmap != null) {
            overlayBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        } else {
            overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(overlayBitmap);
        }
        redraw();
    }

    /**
     * Copies the engine's pixels for the dirty rect into the stroke layer. The start offset
     * indexes the row-major array; for example, left 10 and top 20 on a 1080-wide view give
     * 20*1080+10 = 21610. Exceptions are printed and swallowed so a failed frame never escapes
     * touch handling.
     */
    public void renderRect(Rect dirty, int action) {
        if (dirty == null || dirty.isEmpty()) return;//不画了
        try {
            canvasBitmap.setPixels(pixels, dirty.top * width + dirty.left, width, dirty.left, dirty.top, dirty.width(), dirty.height());
            // On ACTION_UP the stroke layer is drawn into the overlay through the inverse matrix,
            // then cleared together with pixels, so the next stroke starts from an empty layer.
            if (action == MotionEvent.ACTION_UP) {
                matrix.invert(inverseMatrix);
                overlayCanvas.drawBitmap(canvasBitmap, inverseMatrix, null);
                resetPixels(); //笔迹已画到画板层，清空笔迹层
            }
            Canvas canvas = holder.lockCanvas(dirty);//绘制区域
            drawLayers(canvas, action);
            holder.unlockCanvasAndPost(canvas);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Repaints the whole view as an ACTION_UP. Anything drawn into canvasBitmap or pixels is
     * therefore baked into the overlay and cleared, which is how setDrawBgColor and
     * setDrawEditBitmap move their content into the overlay.
     */
    protected void redraw(){
        renderRect(new Rect(0,0,width,height),MotionEvent.ACTION_UP);
    }

    /**
     * 画布分层
     * @param canvas
     * @param action move 时额外绘制笔迹层
     */
    private void drawLayers(Canvas canvas, int action) {
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清屏
            if (!transparentBg) canvas.drawColor(Color.WHITE); //底色
            if (bgBitmap != null) canvas.drawBitmap(bgBitmap, matrix, null); //背景
            canvas.drawBitmap( overlayBitmap, matrix,null); //画板层
            if (action == MotionEvent.ACTION_MOVE) {
                canvas.drawBitmap(canvasBitmap, 0, 0, null); //笔迹层
            }
        }
    }

    /**
     * 橡皮演示 ：绘制橡皮擦
     */
    private void drawEraserPath() {
        if (overlayCanvas != null) overlayCanvas.drawPath(strokePath, erasePaint);
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        // Two separate objects are needed because p is stored in points and later remapped in
        // place by commitStroke, while point keeps raw view coordinates for the engine.
        Point p = new Point((int) event.getX(), (int) event.getY());
        // Pressure stays 1 unless pressure is enabled and pointer 0 is a stylus or stylus eraser;
        // fingers and any other tool type get 1.
        float pressure = 1f;
        if (pressureEnabled) {
            if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pressure = 1.0f;
            } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                pressure = event.getPressure();
            } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) { //手写笔橡皮
                pressure = event.getPressure();
                System.out.println("");
            }
        }
        // getAction keeps the pointer-index bits, so secondary-pointer events match none of these
        // cases and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!strokeActive) {
                    if (autoClear) restorePixels();
                    isDrawing = true;
                    strokeActive = true;
                    points.clear();
                    points.add(p);
                    HWPenEngine.beginStroke(penHandle); //开始绘制
                    HWPenEngine.strokePoint(penHandle, point.x, point.y, pressure, strokeBounds);
                    Rect dirty = new Rect(strokeBounds[0], strokeBounds[1], strokeBounds[2], strokeBounds[3]);
                    dirty.intersect(0, 0, width, height);
                    // Pen style 4 is the eraser. Besides the engine stroke, it builds a path in
                    // overlay coordinates and clears it from the overlay with erasePaint, because
                    // the engine only touches the stroke layer and not committed ink.
                    if (penStyle == 4) {
                        strokePath.reset();

                        mappedPoint[0] = point.x;
                        mappedPoint[1] = point.y;
                        matrix.invert(inverseMatrix);
                        inverseMatrix.mapPoints(mappedPoint);

                        strokePath.moveTo(mappedPoint[0], mappedPoint[1]);
                        drawEraserPath();
                    }
                    renderRect(dirty, event.getAction());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeActive) {
                    points.add(p);
                    // The batch goes out before this point reaches the engine. With a threshold of
                    // 5, the DOWN point plus four moves send five points and empty the list; the
                    // next batch follows after five more moves.
                    if (points.size() >= pointThreshold) commitStroke(1);
                    HWPenEngine.strokePoint(penHandle, point.x, point.y, pressure, strokeBounds);
                    Rect dirty = new Rect(strokeBounds[0], strokeBounds[1], strokeBounds[2], strokeBounds[3]);
                    dirty.intersect(0, 0, width, height);
                    if (penStyle == 4) {
                        mappedPoint[0] = point.x;
                        mappedPoint[1] = point.y;
                        matrix.invert(inverseMatrix);
                        inverseMatrix.mapPoints(mappedPoint);

                        strokePath.lineTo(mappedPoint[0], mappedPoint[1]);
                        drawEraserPath();
                    }
                    renderRect(dirty, event.getAction());
                    //最终宽高
                    if (penStyle != 4) {
                        setMaxWidth(point.x);
                        setMaxHeight(point.y);
                    }
                   if (!changed) changed = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL end a stroke the same way. The remaining points are sent as type 2
                // before endStroke, and the lift point itself is never added to points.
                if (strokeActive) {
                    strokeActive = false;
                    commitStroke(2);
                    HWPenEngine.endStroke(penHandle, strokeBounds); //闭合笔画
                    Rect dirty = new Rect(strokeBounds[0], strokeBounds[1], strokeBounds[2], strokeBounds[3]);
                    dirty.intersect(0, 0, width, height);
                    if (penStyle == 4) {
                        mappedPoint[0] = point.x;
                        mappedPoint[1] = point.y;
                        matrix.invert(inverseMatrix);
                        inverseMatrix.mapPoints(mappedPoint);
                        strokePath.lineTo(mappedPoint[0], mappedPoint[1]);
                        drawEraserPath();
                    }
                    renderRect(dirty, MotionEvent.ACTION_UP);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 和上层进行同步数据
     *
     * @param paintType 1:移动中分段发送 2:抬起时发送剩余点
     */
    @SuppressLint("WrongCall")
    private void commitStroke(int paintType) {
        // Nothing is sent without a listener, and then points is emptied only at the next
        // ACTION_DOWN. The inverse matrix is recomputed for each point, and mapped coordinates are
        // truncated to int. One StrokeData instance is reused for every batch.
        if (syncListener != null) {
            if (strokeData == null) strokeData = new StrokeData();
            //转换矩阵  计算映射点
            for (Point point : points) {
                mapped[0] = point.x;
                mapped[1] = point.y;
                // 映射点 计算逻辑坐标系点
                matrix.invert(inverseMatrix);
                inverseMatrix.mapPoints(mapped);
                point.x = (int) mapped[0];
                point.y = (int) mapped[1];
            }
            strokeData.points = points;
            if (penStyle == 4) {
                strokeData.width = eraserSize;
            } else {
                strokeData.width = strokeWidth > 0 ? strokeWidth : 4;
            }
            strokeData.mode = penStyle;
            strokeData.erase = penStyle == 4;
            // Any positive colorIndex is reported as opaque black, while zero and negative values
            // pass unchanged. For example, the initial 1 becomes black, but opaque red from
            // setPaintColor is 0xFFFF0000, a negative int, and is sent as-is.
            strokeData.color = colorIndex > 0 ? Color.parseColor("#000000") : colorIndex;
            syncListener.onPaintRecorded(strokeData, paintType);
            points.clear();
        }

    }

    /**
     * 颜色设置
     *
     * @param color_r
     * @param color_g
     * @param color_b
     * @param color_a
     */
    public void setPaintColor(byte color_r, byte color_g, byte color_b, byte color_a) {
        // The engine receives the bytes in b, g, r, a order. The packed colour masks each byte
        // with 0xff to undo sign extension, so byte -1 becomes 255.
        HWPenEngine.setColor(penHandle, color_b, color_g, color_r,
                color_a);
        colorIndex = Color.argb(color_a & 0xff, color_r & 0xff, color_g & 0xff, color_b & 0xff);
    }

    /**
     * Uses the current eraserSize (30 unless changed) for the engine but leaves erasePaint at its
     * own width (40 by default); the overload sets both to the same size.
     */
    public void setHardErase() {
        penStyle = 4;
        pressureEnabled = false; // 橡皮擦关闭压感
        HWPenEngine.setPenStyle(penHandle, 10);
        HWPenEngine.setSize(penHandle, eraserSize);
    }

    public void setHardErase(float size) {
        penStyle = 4;
        eraserSize = size;
        erasePaint.setStrokeWidth(size);
        pressureEnabled = false; // 橡皮擦关闭压感
        HWPenEngine.setPenStyle(penHandle, 10);
        HWPenEngine.setSize(penHandle, eraserSize);
    }

    /**
     * 清空笔迹层
     */
    private void resetPixels() {
        // pixels is refilled from the cleared bitmap so the engine's buffer is emptied too.
        if (canvasBitmap != null) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    /**
     * 硬件清空画布
     */
    public void clearCanvas() {
        isDrawing = false;
        if (canvasBitmap != null) {
            canvasBitmap.eraseColor(Color.TRANSPARENT);
            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // Committed ink is discarded. The new overlay takes the background size (the view size
            // without one) and the background stays.
            overlayBitmap = Bitmap.createBitmap(bgBitmap != null ? bgBitmap.getWidth() : width,
                    bgBitmap != null ? bgBitmap.getHeight() : height,
                    Bitmap.Config.ARGB_8888); //重新创建绘制画板
            overlayCanvas = new Canvas(overlayBitmap);
            redraw();
        }
    }

    /**
     * Only the engine is changed. penStyle stays as it was, so commitStroke reports the previous
     * mode and width for marker strokes.
     */
    public void setMarkerPen() {
        // 记号笔
        pressureEnabled = false;// 关闭压感
        HWPenEngine.setPenStyle(penHandle, 14);
        HWPenEngine.setSize(penHandle, 25);
        HWPenEngine.setColor(penHandle, (byte) 121, (byte) 248, (byte) 247, (byte) 0);
    }

    /**
     * 硬件设置笔宽
     *
     * @param size
     */
    public void setPaintSize(int size) {
        // The engine gets the size in view pixels; strokeWidth is what commitStroke and undo use.
        HWPenEngine.setSize(penHandle, size);
        strokeWidth = size;
    }

    /**
     * 笔型设置
     *
     * @param paintSytle
     */
    protected void setPaintSytle(int paintSytle) {
        // 笔型
        HWPenEngine.setPenStyle(penHandle, paintSytle);
    }

    /**
     * 设置是否启用压感
     *
     * @param status
     */
    public void setPressureStatus(boolean status) {
        this.pressureEnabled = status;
    }

    public boolean getPressureStatus() {
        return pressureEnabled;
    }

    public boolean getIsDraw() {
        return isDrawing;
    }

    private String bgColor;

    private boolean tileBg;

    /**
     * 设置笔记的背景色，画板未创建时先保存，创建后再设置
     *
     * @param bgColor
     */
    public void setDrawBgColor(String bgColor) {
        // If the buffers exist, builds a solid background and also fills the stroke layer with the
        // colour; redraw then bakes that fill into the overlay. Otherwise the colour is only
        // stored, and initSurface applies it when no background bitmap is set. Color.parseColor
        // throws IllegalArgumentException on an unparseable string.
        if (canvasBitmap != null) {
            bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bgBitmap);
            canvas.drawColor(Color.parseColor(bgColor));

            Canvas bufferCanvas = new Canvas(canvasBitmap);
            bufferCanvas.drawColor(Color.parseColor(bgColor));
            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height); //整个频幕绘制缓冲区
            redraw();
        }

        this.bgColor = bgColor;
    }

    /**
     * 画板 背景图，平铺
     *
     * @param bg
     */
    public void setDrawbg4Tile(Bitmap bg) {
        // Before the surface exists, the raw bitmap is stored with tileBg set so initSurface tiles
        // it. Afterwards it is tiled at view size at once, and the overlay is not resized.
        drawMode = PaintTypes.LayerType.BG;
        if (canvasBitmap != null) {
            bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            BitmapUtils.tileBitmap(bg, bgBitmap);
            redraw();
        } else {
            bgBitmap = bg;
            tileBg = true;
        }
    }

    /**
     * 背景图 拉伸填铺
     * @param bg
     */
    public void setDrawbg(Bitmap bg) {
        // Stretches to the view size now, or stores the raw bitmap for initSurface to resize.
        drawMode = PaintTypes.LayerType.BG;
        if (canvasBitmap != null) {
            bgBitmap = BitmapUtils.resizeBitmap(bg, width, height);
            redraw();
        } else {
            bgBitmap = bg;
            tileBg = false;
        }
    }

    /**
     * 习题 背景图
     *
     * @param bitmap
     */
    public void setDrawBitmap(Bitmap bitmap) {
        // A null bitmap is ignored. Once buffers exist, the bitmap is drawn at the top-left over
        // white at the view's size, so larger images are cropped. The overlay is then recreated,
        // which discards committed ink.
        drawMode = PaintTypes.LayerType.BITMAP;
        if (bitmap != null) {
            if (canvasBitmap != null) {
                //混合两个层级创建bgBitmap
                bgBitmap = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bgBitmap);
                bgCanvas.drawColor(Color.WHITE);

                bgCanvas.drawBitmap(bitmap, 0, 0, null);

                overlayBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap
                        .getHeight(), Bitmap.Config.ARGB_8888);

                overlayCanvas = new Canvas(overlayBitmap);
                redraw();
            } else {
                bgBitmap = bitmap;
            }

        }
    }

    /**
     * 大图
     * @param bitmap
     */
    public void setBigBitmap(Bitmap bitmap) {
        // Checks width rather than canvasBitmap. The background keeps the bitmap's own size, and
        // the overlay is recreated to match, discarding committed ink.
        drawMode = PaintTypes.LayerType.BIGBITMAP;
        if (bitmap != null) {
            if (this.width > 0) {
                //混合两个层级创建bgBitmap
                bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bgCanvas = new Canvas(bgBitmap);
                bgCanvas.drawColor(Color.WHITE);

                bgCanvas.drawBitmap(bitmap, 0, 0, null);

                overlayBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap
                        .getHeight(), Bitmap.Config.ARGB_8888);

                overlayCanvas = new Canvas(overlayBitmap);

                redraw();
            } else {
                bgBitmap = bitmap;
            }
        }
    }

    /**
     * 手写本
     */
    public void setDrawEditBitmap(Bitmap bitmap) {
        // Draws into the stroke layer, and redraw then bakes it into the overlay. A previously
        // stored, different editBitmap is recycled. The extent is set to the bitmap's size even
        // when that is smaller than what was drawn.
        drawMode = PaintTypes.LayerType.EDITBITMAP;
        if (bitmap != null) {
            if (canvasBitmap != null) {
                Canvas canvas = new Canvas(
                        canvasBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                if (editBitmap != null && editBitmap != bitmap) editBitmap.recycle();
                redraw();
            } else {
                editBitmap = bitmap;
            }
            maxX = bitmap.getWidth();
            maxY = bitmap.getHeight();
        }

    }

    /**
     * Returns a new bitmap with the background, the committed overlay and the live layer.
     */
    public Bitmap getDrawBitmap() {
        // When neither background nor overlay exists, the live stroke bitmap itself is returned
        // rather than a copy; before surface creation that is still null. The overlay is drawn at
        // 0,0 without the matrix, and the stroke layer through the inverse matrix.
        if (bgBitmap == null && overlayBitmap == null) {
            return canvasBitmap;
        } else {
            Bitmap base = bgBitmap != null ? bgBitmap : overlayBitmap;
            Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            if (bgBitmap != null) canvas.drawBitmap(bgBitmap, 0, 0, null);
            if (overlayBitmap != null) canvas.drawBitmap(overlayBitmap, 0, 0, null);
            matrix.invert(inverseMatrix);
            canvas.drawBitmap(canvasBitmap, inverseMatrix, null);
            return result;
        }

    }

    /**
     * Refreshes pixels from the stroke bitmap and repaints, which also bakes any stroke-layer
     * content into the overlay.
     */
    protected void restorePixels() {
        autoClear = false;
        if (pixels != null) {
            canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }
        redraw();
    }

    public void setSurfaceViewCreateListener(RefreshCallback surfaceCallback) {
        this.surfaceListener = surfaceCallback;
    }

    private PaintListener syncListener;

    /**
     * drawSum becomes the batch threshold used in ACTION_MOVE.
     */
    public void setDrawSynchroListener(PaintListener listener, int drawSum) {
        this.pointThreshold = drawSum;
        this.syncListener = listener;
    }


    private int[] basePixels;  //原始数据（未绘制全的第一次数据）

    private Canvas bufferCanvas;

    /**
     * 恢复为初始像素并重建画笔
     */
    public void undo() {
        // Restores the stroke layer to the snapshot taken in initSurface and creates a new engine
        // handle over pixels; the overlay is not touched. The pen is reset to style 3, the stored
        // colour with alpha byte -1 (255), and a size scaled by the matrix's first value; for
        // example, width 6 at scale 2 gives 12.
        System.arraycopy(basePixels, 0, pixels, 0, basePixels.length);
        canvasBitmap.setPixels(pixels, 0, width, 0, 0, width, height); //笔迹层
        penHandle = HWPenEngine.initialize(width, height, pixels);
        float[] values = new float[9];
        matrix.getValues(values);
        int[] rgb = BitmapUtils.splitRgb(colorIndex);
        HWPenEngine.setPenStyle(penHandle, 3);
        HWPenEngine.setColor(penHandle, (byte) rgb[0], (byte) rgb[1], (byte) rgb[2], (byte) -1);
        HWPenEngine.setSize(penHandle, (strokeWidth > 0 ? strokeWidth : 4) * values[0]);
        redraw();

    }

    /**
     * 设置画板是否更改
     *
     * @param changed the changed to set
     */
    public void setChange(boolean changed) {
        this.changed = changed;
    }

    /**
     * 设置画板中宽度
     *
     * @param maxX the maxX to set
     */
    private void setMaxWidth(int maxX) {
        if (maxX > this.maxX) this.maxX = maxX;
    }

    /**
     * 设置画板中高度
     *
     * @param maxY the maxY to set
     */
    private void setMaxHeight(int maxY) {
        if (maxY > this.maxY) this.maxY = maxY;
    }

    /**
     * Pads the extent by 10 and clamps it to the view. On a 1080-wide view, 500 gives 510, 1075
     * stays 1075 (neither branch applies) and 1200 gives 1079.
     */
    public int getMaxWidth() {
        if (maxX >= getWidth()) {
            return getWidth() - 1;
        } else if (maxX <= (getWidth() - 10)) {
            return maxX + 10;
        }
        return maxX;
    }

    public int getMaxHeight() {
        if (maxY >= getHeight()) {
            return getHeight() - 1;
        } else if (maxY <= (getHeight() - 10)) {
            return maxY + 10;
        }
        return maxY;
    }

    private int maxX = 0;
    private int maxY = 0;
    private boolean changed = false;
}
