// Stand-in for the Hanvon pen engine (native JNI, not served): draws round strokes into the caller's pixel buffer.
package com.hanvon.penenginejni;

import java.util.HashMap;
import java.util.Map;

public class HWPenEngine {

    /** Pen style the callers use for erasing: it clears the pixels it passes over. */
    private static final int STYLE_ERASER = 10;

    private static final Map<Long, Pen> pens = new HashMap<>();
    private static long nextHandle = 1;

    private static class Pen {
        int width;
        int height;
        int[] pixels;
        int color = 0xff000000;
        float size = 1f;
        int style;
        boolean drawing;
        float lastX;
        float lastY;
    }

    public static synchronized long initialize(int width, int height, int[] pixels) {
        Pen pen = new Pen();
        pen.width = width;
        pen.height = height;
        pen.pixels = pixels;
        long handle = nextHandle++;
        pens.put(handle, pen);
        return handle;
    }

    private static synchronized Pen pen(long handle) {
        return pens.get(handle);
    }

    public static void setPenStyle(long handle, int style) {
        pen(handle).style = style;
    }

    public static void setSize(long handle, float size) {
        pen(handle).size = size;
    }

    /** The ink is drawn opaque; a is not used. */
    public static void setColor(long handle, byte b, byte g, byte r, byte a) {
        pen(handle).color = 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }

    public static void beginStroke(long handle) {
        pen(handle).drawing = false;
    }

    /** Draws from the previous point of the stroke to (x, y); bounds gets left, top, right, bottom. */
    public static void strokePoint(long handle, float x, float y, float pressure, int[] bounds) {
        Pen pen = pen(handle);
        float fromX = pen.drawing ? pen.lastX : x;
        float fromY = pen.drawing ? pen.lastY : y;
        float radius = Math.max(0.5f, pen.size * (pressure > 0 ? pressure : 1f) / 2f);
        int value = pen.style == STYLE_ERASER ? 0 : pen.color;
        float length = (float) Math.hypot(x - fromX, y - fromY);
        int steps = Math.max(1, (int) Math.ceil(length / Math.max(1f, radius / 2f)));
        for (int i = 0; i <= steps; i++) {
            dot(pen, fromX + (x - fromX) * i / steps, fromY + (y - fromY) * i / steps, radius, value);
        }
        pen.drawing = true;
        pen.lastX = x;
        pen.lastY = y;
        int pad = (int) Math.ceil(radius) + 1;
        bounds[0] = (int) Math.min(fromX, x) - pad;
        bounds[1] = (int) Math.min(fromY, y) - pad;
        bounds[2] = (int) Math.max(fromX, x) + pad;
        bounds[3] = (int) Math.max(fromY, y) + pad;
    }

    public static void endStroke(long handle, int[] bounds) {
        Pen pen = pen(handle);
        if (pen.drawing) {
            int pad = (int) Math.ceil(pen.size / 2f) + 1;
            bounds[0] = (int) pen.lastX - pad;
            bounds[1] = (int) pen.lastY - pad;
            bounds[2] = (int) pen.lastX + pad;
            bounds[3] = (int) pen.lastY + pad;
        }
        pen.drawing = false;
    }

    private static void dot(Pen pen, float cx, float cy, float radius, int value) {
        int left = Math.max(0, (int) (cx - radius));
        int right = Math.min(pen.width - 1, (int) (cx + radius));
        int top = Math.max(0, (int) (cy - radius));
        int bottom = Math.min(pen.height - 1, (int) (cy + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx;
                float dy = y - cy;
                if (dx * dx + dy * dy <= radius * radius) {
                    pen.pixels[y * pen.width + x] = value;
                }
            }
        }
    }
}
