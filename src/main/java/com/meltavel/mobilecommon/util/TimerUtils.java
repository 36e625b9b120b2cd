/*
 * Counts seconds up or down and reports each step on the main thread. A java.util.Timer fires
 * every mBlankTime seconds on its own thread, and each tick sends a message to TimerHandler, which
 * adds mBlankTime to mTime or subtracts it and passes the result to the listener. Set the
 * direction, step and listener before calling startTimer; stop or cancel ends the ticks.
 */
package com.meltavel.mobilecommon.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间计时器
 */

public class TimerUtils {
	
	private boolean mTimerFlag = false;
	private int mBlankTime = 1;
	private int mTime;//时间
	private boolean isDown = false;
	private Timer mTimer;
	/**
	 * Bound to the main looper so onUpdate runs on the UI thread even though the Timer ticks in
	 * the background.
	 */
	private TimerHandler examTimerHandler = new TimerHandler(Looper.getMainLooper(),this);
	private TimerListener mTimerListener;
	
	public void setTimerListener(TimerListener timerListener) {
		this.mTimerListener = timerListener;
	}
	
	public void startTimer(){
		// Cancels any earlier Timer first so two never tick at once.
		cancel();
		mTimerFlag = true;
		mTimer = new Timer();
		// The first tick and each later one come mBlankTime seconds apart, so a step of 2 gives
		// 2000 ms; a step of zero or less makes Timer.schedule throw IllegalArgumentException.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				examTimerHandler.sendEmptyMessage(new Message().what);
			}
		},mBlankTime*1000,mBlankTime*1000);
		
	}
	public void startTimer(int time){
		mTime = time;
		startTimer();
	}

	
	public boolean ismTimerFlag() {
		return mTimerFlag;
	}
	
	public void stop() {
		if(mTimerFlag){
			mTimerFlag = false;
			mTime=0;
			cancel();
		}
	}
	
	public void cancel() {
		if (mTimer != null){
			mTimer.cancel();
			// Drops ticks already queued so no update arrives after cancel.
			examTimerHandler.removeCallbacksAndMessages(null);
			mTimer = null;
		}
	}
	
	public void stopCallBack() {
		stop();
		if (mTimerListener != null){
			mTimerListener.onUpdate(mTime);
		}
	}
	
	public void setDown(boolean down) {
		this.isDown = down;
	}
	
	public void setBlankTime(int blankTime) {
		this.mBlankTime = blankTime;
	}
	
	static class TimerHandler extends Handler {
		
		WeakReference<TimerUtils> timerUtilWeakReference;
		
		public TimerHandler(Looper looper,TimerUtils timerUtils) {
			super(looper);
			timerUtilWeakReference = new WeakReference<>(timerUtils);
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			TimerUtils timerUtils = timerUtilWeakReference.get();
			if (timerUtils != null){
				if (timerUtils.isDown) {
					timerUtils.mTime = timerUtils.mTime - timerUtils.mBlankTime;
				} else {
					timerUtils.mTime = timerUtils.mTime + timerUtils.mBlankTime;
				}
				if (timerUtils.mTimerListener != null){
					timerUtils.mTimerListener.onUpdate(timerUtils.mTime);
				}
				
			}
			
			
		}
	}

	
	public interface TimerListener{
		public void onUpdate(int time);
	}
}
