package com.fenvilin.leke.customtools.drawview.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * description:Path+Paint
 */
public class PathPaint {
    public Path path;
    public Paint paint;

    /**
     * 复制传入的 path 和 paint
     *
     * @param path
     * @param paint
     */
    public PathPaint(Path path,Paint paint) {
        super();
        // Copies, so later changes to the caller's path or paint do not alter this pair.
        this.path = new Path(path);
        this.paint = new Paint(paint);
    }

    
}
