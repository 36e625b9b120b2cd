package com.fenvilin.player.strongclasslib.drawboard;

/** 
 * 绘图工具
 */
public enum DrawTool {
	/** 画笔 */
	PEN,
	/** 橡皮擦 */
	EARSER;
}
