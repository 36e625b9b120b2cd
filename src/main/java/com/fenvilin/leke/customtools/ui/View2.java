/*
 * PaintSurfaceView subclass whose XML-inflation constructor passes only the context upward and
 * drops the layout attributes.
 */
package com.fenvilin.leke.customtools.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvilin.leke.customtools.drawview.paintview.PaintSurfaceView;

public class View2 extends PaintSurfaceView {  

    public View2(Context context, AttributeSet attrs) {
        super(context);
    }  
    
}
