/*
 * Three enums: drawing mode, layer kind, and the MatrixType used when scaling bitmaps to the view.
 */
package com.fenvilin.leke.customtools.drawview.able;

public abstract class PaintTypes {
    public enum PaintMode {NONE, PAINT, RUSH, FLUORESCENT}

    public enum LayerType {NONE, BG, BITMAP, EDITBITMAP, BIGBITMAP}

    public enum MatrixType {NONE, COVER, DOT, DOT_CENTER, WIDTH, WIDTH_CENTER, RATIO, SMALLER, SMALLER_CENTER}
}
