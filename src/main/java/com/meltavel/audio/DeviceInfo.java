/*
 * Detects which known tablet model the app runs on by matching Build.MODEL, and keeps the result
 * as an integer device type in a lazily built singleton. It also offers a sleep helper that
 * swallows interruption.
 */
package com.meltavel.audio;

import android.os.Build;
import android.util.Log;

public class DeviceInfo {
	public static String MODEL_PAD_L05      =   "Leke Pad-L05";
	public static String MODEL_PAD_L04      =   "Leke Pad-L04";
	public static String MODEL_L03_2016     =   "L03-2016/05";
	public static String MODEL_LEKEPAD      =   "LEKEPAD";
	public static String MODEL_T18          =   "T18";	
	
	private int deviceType = 1;    //当前是什么设备
	
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * methods                                                         *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	private DeviceInfo(){
		// This is an exact, case-sensitive match, and an unlisted model keeps the default 1, the
		// same value T18 gets, so any other device reports type 1.
		if      (MODEL_T18.equals(Build.MODEL))  deviceType =  1;
		else if (MODEL_LEKEPAD.equals(Build.MODEL))  deviceType =  2;
		else if (MODEL_L03_2016.equals(Build.MODEL))  deviceType =  3;
		else if (MODEL_PAD_L04.equals(Build.MODEL))  deviceType =  4;
		else if (MODEL_PAD_L05.equals(Build.MODEL))  deviceType =  5;
		Log.i("rtmpAV", "This is:" + deviceType + "代平板！");
	}

	private static class DeviceInfoHolder 
	{
		private static DeviceInfo instance = new DeviceInfo();
	}
	public static DeviceInfo getInstance() 
	{
		return DeviceInfoHolder.instance;
	}
	/**
	 *
	 * 获取当前设备类型
	 * 
	 * @return int 设备类型，未识别的型号为1
	 */
	public int getDeviceType() 
	{		
		return deviceType;
	}

	/**
	 * 当前线程睡眠，直到指定的时间过去 或者这个线程被中断
	 * 
	 * @param millis 要被睡眠的时间总数 (in 毫秒)
	 */
	public static void sleepQuietly(long millis)
	{
		try 
		{
			// sleep is static and always sleeps the calling thread. An interrupt is printed and
			// swallowed, and the thread's interrupt flag stays cleared afterwards, so a loop
			// testing Thread.interrupted() will not see it.
			Thread.currentThread().sleep(millis);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
}
