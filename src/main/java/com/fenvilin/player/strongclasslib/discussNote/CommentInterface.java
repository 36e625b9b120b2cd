/*
 * Forwards the page JavaScript call Comment() to a CommentListener given through setListener.
 * Until a non-null listener is set, calls from the page do nothing.
 */
package com.fenvilin.player.strongclasslib.discussNote;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * 评论提点界面与js的交互
 */
public class CommentInterface {
	/** 接口名 */
	public static String typeName = "Comment";

	private CommentListener listener = null;

	/**
	 * 调用者实现接口后调用此方法，传入本身的接口实现
	 * @param listener
	 */
	public void setListener(CommentListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void Comment() {
		if (listener != null) {
			listener.onComment();
		}
	}

	/**
	 * 列表所需js接口的实现
	 */
	public interface CommentListener extends Serializable {

		/** 评论 */
		void onComment();
	}
}
