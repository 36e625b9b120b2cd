/*
 * Replays a page's recorded ink strokes on a child DrawBoardView in step with playback. loadPage
 * loads the page's strokes from DrawDataCache and draws at once those that started before the
 * current position. queueStrokes turns each stroke that starts at a given position into a group of
 * growing segments. A Timer ticks every frameInterval ms and posts to the handler, which adds one
 * segment per tick to the board, so each shape appears to be drawn. seekTo and layout changes
 * redraw finished strokes in one pass. The shared state is strokeList, lastIndex and
 * pendingGroups.
 */
package com.fenvilin.player.strongclasslib.player.pages;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvilin.player.strongclasslib.R;
import com.fenvilin.player.strongclasslib.drawboard.DrawStroke;
import com.fenvilin.player.strongclasslib.drawboard.board.DrawBoardController;
import com.fenvilin.player.strongclasslib.drawboard.board.DrawBoardView;
import com.fenvilin.player.strongclasslib.drawboard.brush.Brush;
import com.fenvilin.player.strongclasslib.drawboard.brush.EraserBrush;
import com.fenvilin.player.strongclasslib.drawboard.brush.PenBrush;
import com.fenvilin.player.strongclasslib.player.cache.DrawDataCache;
import com.fenvilin.player.strongclasslib.player.cache.PlayManager;
import com.fenvilin.player.strongclasslib.player.model.InkStroke;
import com.fenvilin.player.strongclasslib.utils.LogUtils;
import com.fenvilin.player.strongclasslib.utils.ScreenScaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DrawBoardLayout extends RelativeLayout {
    /**
     * Strokes of the loaded page in the order DrawDataCache returned them; lastIndex and
     * redrawUpTo index into this list.
     */
    private List<InkStroke> strokeList = new ArrayList<InkStroke>();
    /**
     * Highest strokeList index already drawn or queued, or -1 for none; queueStrokes skips any
     * stroke at or below it, so the same stroke is not queued twice.
     */
    private int                lastIndex     = -1;
    private DrawBoardController boardView;
    /**
     * Milliseconds between animation ticks, and also the divisor that turns a stroke's duration
     * into a segment count: a duration of 2 gives 2 * 1000 / 100 = 20 segments.
     */
    private int     frameInterval = 100;
    private TimerTask refreshTask;

    public DrawBoardLayout(Context context) {
        super(context);
        initView();
    }

    public DrawBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DrawBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // With attachToRoot true the inflated views go directly into this layout; loadPage later
        // adds the board view on top of them.
        LayoutInflater.from(getContext()).inflate(R.layout.draw_board_view, this, true);
        setEnabled(false);
    }

    public void loadPage(int pIndex) {
        // Tears down any previous board, timer and queue first, so each load starts from an empty
        // board with lastIndex -1.
        clearBoard();
        boardView = new DrawBoardView(getContext());
        addView((View) boardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      ViewGroup.LayoutParams.MATCH_PARENT));
        boardView.setTouchEnabled(false);
        startTimer();
        strokeList = DrawDataCache.getInstance().loadPage(pIndex);
        for (int i = 0; i < strokeList.size(); i++) {
            // Integer division compares in whole units, and a stroke counts only if its start is
            // strictly below that value. The loop never breaks, so lastIndex ends at the highest
            // qualifying index. A position of 4500 gives 4, so strokes starting at 0 to 3 are
            // drawn at once.
            if (strokeList.get(i).start < PlayManager.getInstance().getPosition() / 1000) {
                lastIndex = i;
            }
        }
        if (lastIndex != -1) {
            redrawUpTo(lastIndex);
        }
        LogUtils.logDebug("initBoardView: " + strokeList.size() + " pIndex: " + pIndex);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scaled coordinates depend on ScreenScaleUtils, so after a size change the shown strokes
        // are rebuilt at the new scale. Queued groups are dropped because their segments were
        // built at the old scale. With lastIndex -1, redrawUpTo sends an empty list, which blanks
        // the board.
        if (ScreenScaleUtils.scale > 0 && changed) {
            if (pendingGroups != null && pendingGroups.size() > 0) {
                pendingGroups.clear();
            }
            redrawUpTo(lastIndex);
        }
    }

    /**
     * Queues for animation each stroke that starts exactly at position and lies past lastIndex.
     * Position 0 is treated as a restart: the board, the queue and lastIndex are reset first.
     */
    public void queueStrokes(int position) {
        if (position == 0) {
            if (boardView != null) boardView.clear();
            if (pendingGroups != null) pendingGroups.clear();
            lastIndex = -1;
        }
        if (strokeList.size() > 0) {
            for (int i = 0; i < strokeList.size(); i++) {
                if (strokeList.get(i).start == position && i > lastIndex) {
                    InkStroke scaledMark = scaleStroke(strokeList.get(i));
                    ArrayList<DrawStroke> segments = buildSegments(scaledMark, false);
                    if (segments != null && segments.size() > 0) {
                        SegmentGroup group = new SegmentGroup();
                        group.strokes = segments;
                        // Each stroke becomes one group; the handler plays the groups in queue
                        // order, one segment per tick.
                        pendingGroups.add(group);
                        // lastIndex moves only when the stroke produced segments, so a stroke with
                        // too few points, or an unknown mode, leaves it unchanged.
                        lastIndex = i;
                    }
                }
            }
        }
    }

    /**
     * Draws strokes 0 to index in one pass, replacing what the board showed. With full set to true
     * each builder returns a single segment. Taking the last segment works in either case, because
     * every builder makes each segment contain all earlier ones, so the last one is the whole
     * shape.
     */
    private void redrawUpTo(int index) {
        if (boardView != null) {
            ArrayList<DrawStroke> segments = new ArrayList<DrawStroke>();
            for (int i = 0; i <= index; i++) {
                InkStroke scaledMark = scaleStroke(strokeList.get(i));
                ArrayList<DrawStroke> strokes = buildSegments(scaledMark, true);
                int size = strokes.size();
                if (size > 0) {
                    segments.add(strokes.get(size - 1));
                }
            }
            boardView.setStrokes(segments);
        }
    }

    /**
     * Builds a copy in which every point goes through ScreenScaleUtils and the line width is
     * scaled as a font size. The source stroke and its points stay unchanged, which matters
     * because normalizeRect later rewrites the copy's points in place.
     */
    private InkStroke scaleStroke(InkStroke mark) {
        InkStroke scaledMark = new InkStroke();
        if (mark.points.size() > 0) {
            for (int i = 0; i < mark.points.size(); i++) {
                PointF pointF = new PointF();
                pointF.x = ScreenScaleUtils.scaleWidth(mark.points.get(i).x);
                pointF.y = ScreenScaleUtils.scaleHeight(mark.points.get(i).y);
                scaledMark.points.add(pointF);
            }
        }
        scaledMark.color = mark.color;
        scaledMark.end = mark.end;
        scaledMark.start = mark.start;
        scaledMark.mode = mark.mode;
        scaledMark.lineHeight = ScreenScaleUtils.scaleFont(mark.lineHeight);
        return scaledMark;
    }

    /**
     * Picks a builder by mode; an unknown mode returns the empty list, so that stroke is neither
     * drawn nor queued.
     */
    private ArrayList<DrawStroke> buildSegments(InkStroke scaledMark, boolean full) {
        ArrayList<DrawStroke> drawSegments = new ArrayList<DrawStroke>();
        switch (scaledMark.mode) {
            case 1: // straight line
                drawSegments = buildLineSegments(scaledMark, full);
                break;
            case 2: // free pen
                drawSegments = buildStyledSegments(scaledMark, new PenBrush().setStrokeWidth(scaledMark.lineHeight)
                        .setColor(scaledMark.color), full);
                break;
            case 3: // ellipse
                drawSegments = buildArcSegments(scaledMark, full);
                break;
            case 4: // rectangle
                drawSegments = buildRectSegments(scaledMark, full);
                break;
            case 5: // eraser
                drawSegments = buildStyledSegments(scaledMark,
                                                   new EraserBrush().setStrokeWidth(scaledMark.lineHeight), full);
                break;
            case 6: // half-transparent pen
                drawSegments = buildStyledSegments(scaledMark, new PenBrush().setStrokeWidth(scaledMark.lineHeight)
                        .setColor(scaledMark.color)
                        .setAlpha(0.5f), full);
                break;
        }
        return drawSegments;
    }

    private ArrayList<DrawStroke> buildLineSegments(InkStroke mark, boolean full) {
        ArrayList<DrawStroke> drawSegments = new ArrayList<DrawStroke>();
        if (mark.points.size() >= 2) {
            PointF startPoint = mark.points.get(0);
            PointF endPoint = mark.points.get(1);
            Brush brush = new PenBrush().setStrokeWidth(mark.lineHeight).setColor(mark.color);
            int duration = mark.end - mark.start;
            // Full mode, or a zero or negative duration, is clamped to one segment that draws the
            // whole line.
            int segCount = full ? 1 : duration * 1000 / frameInterval;
            segCount = segCount > 0 ? segCount : 1;
            // Each segment runs from the start point to one step further along. A line from (0,0)
            // to (30,0) in 3 segments ends its segments at x 10, 20 and 30. The last segment uses
            // endPoint itself rather than a computed step, so float rounding cannot leave a gap.
            float segDeltaX = (endPoint.x - startPoint.x) / segCount;
            float segDeltaY = (endPoint.y - startPoint.y) / segCount;
            for (int i = 0; i < segCount; i++) {
                float startX = startPoint.x;
                float startY = startPoint.y;
                float endX = endPoint.x;
                float endY = endPoint.y;
                if (i + 1 < segCount) {
                    endX = (i + 1) * segDeltaX + startPoint.x;
                    endY = startPoint.y + (i + 1) * segDeltaY;
                }
                DrawStroke drawSegment = new DrawStroke();
                drawSegment.brush = brush;
                drawSegment.path = new Path();
                drawSegment.path.moveTo(startX, startY);
                drawSegment.path.lineTo(endX, endY);
                drawSegments.add(drawSegment);
            }
        }

        return drawSegments;
    }

    /**
     * Splits a polyline into up to segCount segments. Each new segment first copies the previous
     * path with addPath, then keeps receiving lineTo calls, so each segment holds every point up
     * to its boundary. Fewer than two points give an empty list.
     */
    private ArrayList<DrawStroke> buildStyledSegments(InkStroke mark, Brush brush, boolean full) {
        ArrayList<DrawStroke> drawSegments = new ArrayList<DrawStroke>();
        int pointCount = mark.points.size();
        if (pointCount <= 1) return drawSegments;
        int duration = mark.end - mark.start;
        int segCount = full ? 1 : duration * 1000 / frameInterval;
        segCount = segCount > 0 ? segCount : 1;
        int segments = pointCount - 1;
        // Each of the first remainder segments spans base + 1 edges and the rest span base, with
        // the span kept within 1 to segments. For example, 8 points give 7 edges; with segCount 3,
        // base is 2 and remainder is 1, so segments begin at points 0, 3 and 5.
        int base = segments / segCount;
        int remainder = segments % segCount;
        int segSize = Math.max(base + 1, 1);
        segSize = Math.min(segSize, segments);
        int currentSegPoint = 0;
        int segCreated = 0;
        boolean remainderAdded = false;
        DrawStroke drawSegment = null;
        for (int i = 0; i < pointCount; i++) {
            PointF point = mark.points.get(i);
            // The point goes into the segment in progress before any new segment is created, so a
            // boundary point closes the old segment and is then carried into the next one by
            // addPath.
            if (drawSegment != null && drawSegment.path != null) {
                drawSegment.path.lineTo(point.x, point.y);
            }
            if (i >= currentSegPoint && segCreated < segCount) {
                // the first "remainder" segments take one extra point each
                if (segCreated >= remainder && !remainderAdded) {
                    remainderAdded = true;
                    segSize--;
                    segSize = Math.max(segSize, 1);
                    segSize = Math.min(segSize, segments);
                }
                currentSegPoint += segSize;
                segCreated++;
                Path lastPath = drawSegment != null ? drawSegment.path : null;
                drawSegment = new DrawStroke();
                drawSegment.brush = brush;
                drawSegment.path = new Path();
                drawSegments.add(drawSegment);
                // Only the first segment starts with moveTo; each later one starts as a copy of
                // its predecessor.
                if (lastPath != null) drawSegment.path.addPath(lastPath);
                else drawSegment.path.moveTo(point.x, point.y);
            }
        }
        return drawSegments;
    }

    private ArrayList<DrawStroke> buildRectSegments(InkStroke mark, boolean full) {
        ArrayList<DrawStroke> drawSegments = new ArrayList<DrawStroke>();
        if (mark.points.size() >= 2) {
            PointF startPoint = mark.points.get(0);
            PointF endPoint = mark.points.get(1);
            // Sorts the two corners so startPoint is top-left and endPoint is bottom-right; only
            // the scaled copy's points are rewritten.
            normalizeRect(startPoint, endPoint);
            float w = endPoint.x - startPoint.x;
            float h = endPoint.y - startPoint.y;
            // The outline is drawn as a growing length along the perimeter: segment i reaches (i +
            // 1) * segLength, and the last reaches exactly totalLength.
            float totalLength = 2 * w + 2 * h;
            Brush brush = new PenBrush().setStrokeWidth(mark.lineHeight).setColor(mark.color);
            int duration = mark.end - mark.start;
            int segCount = full ? 1 : duration * 1000 / frameInterval;
            segCount = segCount > 0 ? segCount : 1;
            float segLength = totalLength / segCount;
            // These are the corners after top-left, in clockwise order: top-right, bottom-right,
            // bottom-left, top-left. endPointIndex is how many of them a path passes before its
            // end point.
            ArrayList<PointF> points = new ArrayList<PointF>();
            points.add(new PointF(endPoint.x, startPoint.y));
            points.add(new PointF(endPoint.x, endPoint.y));
            points.add(new PointF(startPoint.x, endPoint.y));
            points.add(new PointF(startPoint.x, startPoint.y));
            for (int i = 0; i < segCount; i++) {
                DrawStroke drawSegment = new DrawStroke();
                drawSegment.brush = brush;
                drawSegment.path = new Path();
                float startLength = i * segLength;
                float endLength = i < segCount - 1 ? (i + 1) * segLength : totalLength;
                PointF p1 = new PointF();
                PointF p2 = new PointF();
                int endPointIndex = 0;
                // p1 stays at the top-left corner, so every segment redraws the outline from the
                // start.
                p1.x = 0;
                p1.y = 0;

                // walk the outline clockwise from the top-left corner
                if (endLength <= w) {
                    p2.x = endLength;
                    p2.y = 0;
                    endPointIndex = 0;
                } else if (endLength <= w + h) {
                    p2.x = w;
                    p2.y = endLength - w;
                    endPointIndex = 1;
                } else if (endLength <= totalLength - h) {
                    p2.x = w - (endLength - w - h);
                    p2.y = h;
                    endPointIndex = 2;
                } else if (endLength <= totalLength) {
                    p2.x = 0;
                    p2.y = totalLength - endLength;
                    endPointIndex = 3;
                }
                // p2 is an offset from the top-left corner, while the corner points are absolute.
                // With w 40 and h 20, totalLength is 120; in 4 segments of 30, the second ends at
                // length 60, which takes the second branch. That path goes through the top-right
                // corner to offset (40, 20), the bottom-right corner.
                drawSegment.path.moveTo(startPoint.x + p1.x, startPoint.y + p1.y);
                for (int j = 0; j < endPointIndex; j++) {
                    if (j < points.size()) {
                        PointF pt = points.get(j);
                        drawSegment.path.lineTo(pt.x, pt.y);
                    }
                }
                drawSegment.path.lineTo(startPoint.x + p2.x, startPoint.y + p2.y);
                drawSegments.add(drawSegment);
            }
        }
        return drawSegments;
    }

    private void normalizeRect(PointF startPoint, PointF endPoint) {
        float maxX = Math.max(startPoint.x, endPoint.x);
        startPoint.x = Math.min(startPoint.x, endPoint.x);
        endPoint.x = maxX;
        float maxY = Math.max(startPoint.y, endPoint.y);
        startPoint.y = Math.min(startPoint.y, endPoint.y);
        endPoint.y = maxY;
    }

    private ArrayList<DrawStroke> buildArcSegments(InkStroke mark, boolean full) {
        ArrayList<DrawStroke> drawSegments = new ArrayList<DrawStroke>();
        if (mark.points.size() >= 2) {
            PointF startPoint = mark.points.get(0);
            PointF endPoint = mark.points.get(1);
            normalizeRect(startPoint, endPoint);
            Brush brush = new PenBrush().setStrokeWidth(mark.lineHeight).setColor(mark.color);
            int duration = mark.end - mark.start;
            int segCount = full ? 1 : duration * 1000 / frameInterval;
            segCount = segCount > 0 ? segCount : 1;
            // Degrees use integer division, so 7 segments give 51 degrees each. The last segment
            // is forced to 360 so the ellipse closes. Every arc starts at angle 0, so each segment
            // contains the earlier ones.
            int segDegree = 360 / segCount;
            RectF rect = new RectF(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            for (int i = 0; i < segCount; i++) {
                DrawStroke drawSegment = new DrawStroke();
                drawSegment.brush = brush;
                drawSegment.path = new Path();
                int endDegree = (i + 1) * segDegree;
                if (i + 1 >= segCount) {
                    endDegree = 360;
                }
                drawSegment.path.addArc(rect, 0, endDegree);
                drawSegments.add(drawSegment);
            }
        }
        return drawSegments;
    }

    /**
     * Strokes waiting to be animated, one group per stroke; the timer thread reads its size and
     * the handler consumes it.
     */
    private ArrayList<SegmentGroup> pendingGroups = new ArrayList<SegmentGroup>();
    private Timer                   timer         = null;
    private int pageIndex = -1;
    /**
     * A Handler made without a Looper argument uses the Looper of the thread that creates this
     * view, so timer ticks reach the board on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each tick moves one segment from the first group to the board. Preview stays on
                // while that group still has segments. Taking the group's last segment stops
                // preview and removes the group, so the next tick begins the next stroke.
                case 10000:
                    if (boardView != null && pendingGroups != null && pendingGroups.size() > 0) {
                        SegmentGroup group = pendingGroups.get(0);
                        if (group.strokes != null) {
                            if (group.strokes.size() > 0) {
                                DrawStroke drawSegment = group.strokes.remove(0);
                                if (group.strokes.size() > 0) boardView.startPreview();
                                else {
                                    boardView.stopPreview();
                                    pendingGroups.remove(group);
                                }
                                boardView.addStroke(drawSegment);
                            } else pendingGroups.remove(group);
                        } else pendingGroups.remove(group);
                    }
                    break;
            }
        }
    };



    /**
     * Stops any running timer first, so only one ticks at a time. The task only posts a message
     * when something is queued and does no drawing itself. The first tick comes after one
     * frameInterval.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer("DrawBoardLayout");
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (pendingGroups.size() > 0) handler.sendEmptyMessage(10000);
            }
        };
        timer.schedule(refreshTask, frameInterval, frameInterval);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * Stops the animation, detaches and destroys the board view and forgets all strokes; loadPage
     * must run again before anything can be drawn.
     */
    public void clearBoard() {
        stopTimer();
        lastIndex = -1;
        if (strokeList != null) strokeList.clear();

        if (boardView != null) {
            if (boardView instanceof View && ((View) boardView).getParent() != null &&
                    ((View) boardView).getParent() instanceof ViewGroup) {
                ((ViewGroup) ((View) boardView).getParent()).removeView((View) boardView);
            }
            boardView.destroy();
            boardView = null;
        }
        if (pendingGroups != null) pendingGroups.clear();
    }

    public void reset() {
        pageIndex = -1;
        clearBoard();
    }

    /**
     * Draws at once every stroke whose start is at or before position and drops queued animations.
     * Unlike loadPage, the position is compared without dividing by 1000. If no stroke qualifies
     * the board is cleared; an empty strokeList leaves the board untouched.
     */
    public void seekTo(int position) {
        lastIndex = -1;
        if (pendingGroups != null && pendingGroups.size() > 0) {
            pendingGroups.clear();
        }
        if (strokeList != null && strokeList.size() > 0) {
            for (int i = 0; i < strokeList.size(); i++) {
                if (strokeList.get(i).start <= position) {
                    lastIndex = i;
                }
            }

            if (lastIndex != -1) {
                redrawUpTo(lastIndex);
            } else {
                boardView.clear();
            }
        }
    }

    /**
     * The remaining segments of one stroke; the handler removes them from the front as it plays
     * them.
     */
    private class SegmentGroup {
        public ArrayList<DrawStroke> strokes;
    }

}
