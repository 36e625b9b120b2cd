/*
 * Gives the app one front door to the native audio library. Every method forwards to the
 * AudioHelperJni singleton, covering playback and recording of network streams, MP3 encoding,
 * volume measurement and noise suppression. initAudioHelper passes the device type detected by
 * DeviceInfo to the native Init. Status for played streams comes back through
 * NetworkStatusCallback, which setNetworkCallback stores in AudioHelperJni. The class holds no
 * state of its own, so the instance methods and the static ones reach the same native functions.
 */
package com.meltavel.audio;

import android.util.Log;

import com.meltavel.audio.internal.AudioHelperJni;

/*
 * AudioHelper类主要用于处理音频业务
 **/
public class AudioHelper
{
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * methods                                                         *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	private AudioHelper()
	{

	}

	/**
	 * Holder idiom: the JVM builds the instance the first time getInstance touches this nested
	 * class, so creation is lazy and needs no lock.
	 */
	private static class AudioHelperHolder 
	{
		private static AudioHelper instance = new AudioHelper();
	}

	public static AudioHelper getInstance() 
	{
		return AudioHelperHolder.instance;
	}

	/**
	 * 初始化AudioHelper的工作变量
	 */
	public static void initAudioHelper() 
	{
		Log.i("rtmpAV", "AudioHelper::_init!");
		// The device type is resolved once from Build.MODEL inside DeviceInfo, and a model not on
		// its list gives 1.
		AudioHelperJni.getInstance().Init(DeviceInfo.getInstance().getDeviceType());
	}
	/**
	 * 
	 * 设置应用存活标志
	 * 
	 * @return 无
	 */
	public static void setAppAlive(boolean state)
	{
		AudioHelperJni.getInstance().SetAPPAliveFlag(state);
	}
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 *      ************************************************
	 *      *****************    播放部分       ************* 
	 *      ************************************************
	 *-----------------------------------------------------------------***/ 

	public static interface NetworkStatusCallback {
		/**
		 * streamIndex and status are the two values AudioHelperJni.onStatusCallBack receives,
		 * passed on unchanged.
		 */
		public void doNetWorkStatus(int streamIndex, int status);
	}

	/*!\brief 设置回调接口
	 * \param[in] listener   网络状态回调接口
	 *\return   无
	 */
	public void setNetworkCallback(final NetworkStatusCallback listener) 
	{
		AudioHelperJni.getInstance().setAudioRTMPCallback(listener);
	}

	/**
	 *
	 * 播放指定URL的音频
	 *
	 * @param   inURL 需要播放的音频链接
	 * @return  底层播放接口的返回值
	 */
	public int startAudioPlay(String inURL)
	{
		// true is passed as the native bIsNeedEcho flag, and the native result is returned as is,
		// after being logged with the URL.
		int ret = AudioHelperJni.getInstance().StartAudioPlay(inURL, true);
		Log.i("rtmpAV", "openUrl==>>" + inURL + "：nret ==>>" + ret);
		return ret;
	}

	/**
	 *
	 * 停止播放指定的流
	 *
	 * @param streamIndex 需要停止播放的流ID
	 * @return 无
	 */

	public void stopAudioPlay(int streamIndex)
	{
		AudioHelperJni.getInstance().StopAudioPlay(streamIndex);
	}

	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 *      ************************************************
	 *      *****************    录制部分       ************* 
	 *      ************************************************ 
	 *-----------------------------------------------------------------***/ 
	/**
	 *
	 * 开始录音并上传到指定URL
	 *
	 * @return 底层录音接口的返回值
	 */
	public int startAudioRecord(String url)
	{
		int ret = AudioHelperJni.getInstance().StartAudioRecord(url);
		Log.i("rtmpAV", "recordUrl==>>" + url + "：nret ==>>" + ret);
		
		return ret;
	}

	/**
	 * 停止之前开始的录音过程
	 */
	public void stopAudioRecord()
	{
		// Stream id 0 is always passed, so the caller cannot pick which recording stream to stop.
		AudioHelperJni.getInstance().StopAudioRecord(0);
	}
   
	/**
	 * Use for mp3 encoder function
	 */
	public static void initMp3Encoder(int inputSampleRate, int channelNum, int outputSampleRate, int outBitRate, int quality)
	{
		// MP3Encoder calls this with the capture rate as both input and output rate, together with
		// its fixed bit rate and quality.
		AudioHelperJni.getInstance().mp3lameInit(inputSampleRate, channelNum, outputSampleRate, outBitRate, quality);
	}
	public static int encodeMp3(short [] inBuf_l, short[] inBuf_r, int samples, byte[] mp3buf)
	{
		// mp3buf receives the encoded bytes, and MP3Encoder treats a positive return as the count
		// of bytes to write from it.
		return AudioHelperJni.getInstance().mp3lameEncode(inBuf_l, inBuf_r,samples, mp3buf);
	}
	public static void closeMp3Encoder()
	{
		AudioHelperJni.getInstance().mp3lameClose();
	}
	public static int flushMp3Encoder(byte[] mp3buf)
	{
		// Drains the encoder's remaining output into mp3buf, and MP3Encoder calls it only after
		// its encoding thread has been joined.
		return AudioHelperJni.getInstance().mp3lameFlush(mp3buf);
	}
	
	/**
	 * Use for volume detect and noise suppression function
	 */
	public static int calcAudioVolume(short[] samples, int len)
	{
		return AudioHelperJni.getInstance().calcAudioVolume(samples, len);
	}
	
	public static void initAudioNs( int nInputChannels, int nSamplingFreq)
	{
		AudioHelperJni.getInstance().InitAudioNs(nInputChannels, nSamplingFreq);
	}
	public static void uninitAudioNs()
	{
		AudioHelperJni.getInstance().UnInitAudioNs();
	}
	public static int denoiseData(short[] srcData, int samplesPerChannel)
	{
		// AudioCapture ignores the return value and keeps using the same array afterwards, so any
		// effect reaches it only through srcData.
		return AudioHelperJni.getInstance().GetNsData(srcData, samplesPerChannel);
	}
}
