package com.fenvilin.player.strongclasslib.drawboard.board;

import com.fenvilin.player.strongclasslib.drawboard.DrawStroke;

import java.util.ArrayList;

/**
 * 画板
 */
public interface DrawBoardController {
	/**
	 * 清空
	 */
	void clear();

	/**
	 * 销毁画板
	 */
	void destroy();

	/**
	 * 停止预览模式
	 */
	void stopPreview();

	/**
	 * 开始预览模式
	 */
	void startPreview();

	/**
	 * 增加一个笔画
	 * 
	 * @param stroke
	 */
	void addStroke(DrawStroke stroke);

	/**
	 * 增加笔画
	 * 
	 * @param strokes
	 */
	void setStrokes(ArrayList<DrawStroke> strokes);

	/**
	 * 是否允许触摸
	 * 
	 * @param touchEnabled
	 */
	void setTouchEnabled(boolean touchEnabled);
}
