/*
 * Keeps one shared holder for a container and an animated TextView, and takes that text view off
 * its parent when its animation ends or when removeText is called. Removal detaches the animation
 * listener, clears the animation and drops the reference, so a second removeText does nothing.
 */
package com.fenvilin.player.strongclasslib.player.cache;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * 飞屏文本管理类
 *
 */
public class AnimTextManager {

	/**
	 * Stays true except while getInstance runs the constructor, so any other caller of the public
	 * constructor gets an Error.
	 */
	private static boolean creating = true;
	private static AnimTextManager instance = null;
	private ViewGroup container;
	private TextView textView;

	public AnimTextManager() {
		if (creating) {
			throw new Error("只能用getInstance()来获取实例");
		}
	}

	/**
	 * Synchronized so two threads cannot both see a null instance and each build one.
	 */
	public static synchronized AnimTextManager getInstance() {
		if (instance == null) {
			creating = false;
			instance = new AnimTextManager();
			creating = true;
		}
		return instance;
	}

	/**
	 * Ending the animation removes the text view, so a finished animation does not leave the view
	 * on screen.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			removeText();
		}

	};

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	/**
	 * remove text
	 */
	public void removeText() {
		if (textView != null) {
			// The listener is detached before clearAnimation so that clearing cannot report an end
			// back into this method.
			if (textView.getAnimation() != null) {
				textView.getAnimation().setAnimationListener(null);
				textView.clearAnimation();
			}
			if (textView.getParent() != null && textView.getParent() instanceof ViewGroup) {
				((ViewGroup) textView.getParent()).removeView(textView);
			}
			validateTag();
			textView = null;
		}
	}

	private void validateTag() {
		try {
			if (textView != null && textView.getTag() != null) {
				// 仅尝试把标签解析为整数，结果未使用
				Integer.parseInt(textView.getTag().toString());
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * 清空对象
	 */
	public void release() {
		// Clearing the static means the next getInstance builds a new manager.
		instance = null;
		textView = null;
		container = null;
		removeText();
	}

}
