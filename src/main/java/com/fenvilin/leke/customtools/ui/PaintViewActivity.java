/*
 * Drawing-board screen built around one PaintView: onCreate inflates the layout, shows the view
 * and turns its guide lines on, and click maps each button id to one PaintView call. Ids that
 * match no branch, the save id included, change nothing.
 */
package com.fenvilin.leke.customtools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenvilin.leke.customtools.R;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;
import com.fenvilin.leke.customtools.drawview.paintview.PaintView;

/**
 * 绘图板
 */
public class PaintViewActivity extends Activity {

    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paintview);
        paintView = findViewById(R.id.paintview2);
        paintView.setVisibility(View.VISIBLE);
        paintView.setShowSubline(true);
        paintView.showSubline4Num(19);
    }

    @SuppressLint("NewApi")
    public void click(View v) {
        int id = v.getId();
        if (id == R.id.paint) {
            paintView.setPaintSytle();
        } else if (id == R.id.paint2) {
            // The colour string uses the #AARRGGBB form, so its leading 88 byte gives the stroke
            // partial transparency.
            paintView.setFluorescentStyle(25, Color.parseColor("#88f7f879"));
        } else if (id == R.id.xiangpi) {
            paintView.setCurType(PaintTypes.PaintMode.RUSH);
        } else if (id == R.id.clear) {
            paintView.clearCanvas();
        } else if (id == R.id.drawstatus) {
            // Flips the current drawing state, so one button both enables and disables drawing.
            if (paintView.isDrawStatus()) {
                paintView.setDrawStatus(false);
            } else {
                paintView.setDrawStatus(true);
            }
        } else if (id != R.id.save) {
            // 保存按钮暂无操作
            if (id == R.id.subline) {
                // Uses the same toggle pattern for the guide lines that onCreate switched on.
                if (paintView.isShowSubline()) {
                    paintView.setShowSubline(false);
                } else {
                    paintView.setShowSubline(true);
                }
            } else if (id == R.id.undo) {
                paintView.undo();
            } else if (id == R.id.redo) {
                paintView.redo();
            }
        }
    }

}
