package com.meltavel.mobilecommon.paint;

import com.fenvilin.leke.customtools.drawview.model.StrokeData;
import com.fenvilin.leke.customtools.drawview.able.PaintListener;
import com.fenvilin.leke.customtools.drawview.able.PaintTypes;

/**
 * Contract for a drawing surface. Strokes arrive one StrokeData at a time through syncIPath, while
 * the setters configure the pen, eraser, color and mode.
 */
public interface IPaintView {
    /**
     * 利用IPath同步画板数据
     * @param ipath 画板数据
     */
    void syncIPath(StrokeData ipath);
    
    /** 设置画板监听
     * @param paintListener 画板监听
     */
    void setIDrawSyncListener(PaintListener paintListener);
    
    /** 设置画笔宽度
     * @param width 画笔宽度
     */
    void setIPaintWidth(int width);
    
    /** 设置透明度
     * @param alpha 透明度
     */
    void setIPaintAlpha(float alpha);
    
    /** 设置橡皮擦宽度
     * @param width 橡皮擦宽度
     */
    void setIEraserWidth(int width);
    
    /** 设置画笔颜色
     * @param color 画笔颜色
     */
    void setIPaintColor(int color);
    
    /** 设置画笔类型
     * @param mode 画笔类型
     */
    void setIPaintType(PaintTypes.PaintMode mode);

    /** 清除画板
     */
    void cleanIView();
}
