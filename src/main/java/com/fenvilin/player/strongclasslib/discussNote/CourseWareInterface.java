/*
 * Forwards two calls from page JavaScript to a CourseWareListener set by the caller: opening a
 * courseware item and showing a message. With no listener set, openCourseware does nothing, while
 * showMessage still logs the message.
 */
package com.fenvilin.player.strongclasslib.discussNote;

import android.webkit.JavascriptInterface;

import com.fenvilin.player.strongclasslib.utils.LogUtils;

import java.io.Serializable;

/**
 * 课件列表界面与js的交互
 */
public class CourseWareInterface {
	/** 接口名 */
	public static String typeName = "CourseWare";

	private CourseWareListener listener = null;

	/**
	 * 调用者实现接口后调用此方法，传入本身的接口实现
	 * 
	 * @param listener
	 */
	public void setListener(CourseWareListener listener) {
		this.listener = listener;
	}

	/**
	 * 查看资料
	 */
	@JavascriptInterface
	public void openCourseware(String courseWareUrl, long courseWareId, String courseWareName) {
		if (listener != null) {
			listener.onOpenCourseware(courseWareUrl, courseWareId, courseWareName);
		}
	}

	@JavascriptInterface
	public void showMessage(String message) {
		if (listener != null) {
			listener.onShowMessage(message);
		}
		// Logged after the listener runs, and also when no listener is set.
		LogUtils.logDebug(message);
	}

	/**
	 * 列表所需js接口的实现
	 */
	public interface CourseWareListener extends Serializable {
		/**
		 * 查看资料
		 */
		void onOpenCourseware(String courseWareUrl, long courseWareId, String courseWareName);

		/**
		 * 显示提示
		 */
		void onShowMessage(String message);

	}
}
