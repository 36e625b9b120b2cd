/*
 * Passes three homework actions from page JavaScript straight through to a HomeWorkListener:
 * answering by id and name, answering on a pad by numeric id, and opening an analysis report. Each
 * call is dropped while no listener is set.
 */
package com.fenvilin.player.strongclasslib.discussNote;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

/**
 * 作业本页面与js的交互
 */
public class HomeWorkInterface {
	private HomeWorkListener listener = null;

	/**
	 * 调用者实现接口后调用此方法，传入本身的接口实现
	 * @param listener
	 */
	public void setListener(HomeWorkListener listener) {
		this.listener = listener;
	}

	@JavascriptInterface
	public void doHomeWork(String homeWorkId, String workName) {
		if (listener != null) {
			listener.onDoHomeWork(homeWorkId, workName);
		}
	}

	@JavascriptInterface
	public void doHomeWorkPad(long homeworkId) {
		if (listener != null) {
			listener.onDoHomeWorkPad(homeworkId);
		}
	}

	/**
	 * Arguments keep their order; the listener names the second one studentWorkId.
	 */
	@JavascriptInterface
	public void analyseReport(long questionId, long homeWorkId) {
		if (listener != null) {
			listener.onAnalyseReport(questionId, homeWorkId);
		}
	}

	/**
	 * 作业本所需js接口的实现
	 */
	public interface HomeWorkListener extends Serializable {
		/**
		 * 作答
		 */
		void onDoHomeWork(String homeWorkId, String workName);

		/**
		 * pad作答
		 */
		void onDoHomeWorkPad(long workId);

		/**
		 * 分析报告
		 */
		void onAnalyseReport(long questionId, long studentWorkId);
	}
}
