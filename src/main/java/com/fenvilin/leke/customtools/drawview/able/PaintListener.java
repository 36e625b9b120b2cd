/*
 * Callback that receives a recorded stroke's StrokeData and its operation index.
 */
package com.fenvilin.leke.customtools.drawview.able;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;

public interface PaintListener {
    void onPaintRecorded(StrokeData strokeData, int operationIndex);
}
