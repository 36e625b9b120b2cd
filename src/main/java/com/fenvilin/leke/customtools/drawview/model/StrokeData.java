/*
 * Mutable record for one batch of stroke data. BasePaintSurfaceView fills the points, width, mode,
 * erase and color fields and passes it to PaintListener.onPaintRecorded, reusing one instance per
 * view.
 */
package com.fenvilin.leke.customtools.drawview.model;

import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

/**
 * description:实时绘制每一笔数据
 */
public class StrokeData {
    public List<Point> points; // 每笔点集合
    public int mode; // 画笔类型
    public double width;
    public int color;
    public double alpha;
    public boolean erase;
    public boolean dither;
    public boolean dashed;
    public boolean selected;
    public boolean visible;
    public boolean hidden;
    public double offsetX;
    public double offsetY;
    public float scale = 1f;
    public long time;
    public String label;
    public Path path;
    public boolean locked;

    public Integer[][] cells;
    public String tag;

}
