/*
 * Test screen for PaintSurfaceView: onCreate binds the view from activity_main, and click routes
 * each button id to a pen, marker, erase, clear or draw-state call on it. The save and syscro ids
 * do nothing.
 */
package com.fenvilin.leke.customtools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenvilin.leke.customtools.R;
import com.fenvilin.leke.customtools.drawview.paintview.PaintSurfaceView;

/**
 * 绘图板
 */
public class TestActivity extends Activity{

    private PaintSurfaceView paintSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // R.id.paintview in activity_main must be a PaintSurfaceView, otherwise onCreate throws
        // ClassCastException.
        paintSurfaceView = this.findViewById(R.id.paintview);
    }

    /**
     * Lint's NewApi check is suppressed for this handler, so the API level of the calls below is
     * not checked at build time.
     */
    @SuppressLint("NewApi")
    public void click(View v){
        int id = v.getId();
        if (id == R.id.paint) {
            paintSurfaceView.setStyle4Paint();
        } else if (id == R.id.paint2) {
            paintSurfaceView.setMarkerPen();
        } else if (id == R.id.xiangpi) {
            paintSurfaceView.setHardErase();
        } else if (id == R.id.clear) {
            paintSurfaceView.clearCanvas();
        } else if (id == R.id.drawstatus) {
            // Toggles drawing on and off by reading getDrawStatus and writing back its opposite.
            if(paintSurfaceView.getDrawStatus()){
                paintSurfaceView.setDrawStatus(false);
            }else{
                paintSurfaceView.setDrawStatus(true);
            }
        } else if (id != R.id.save && id == R.id.syscro) {
            // 暂无操作
        }
    }

}
