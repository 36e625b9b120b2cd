/*
 * Binds Java to the avtmf_audio native library. A static block loads the library when the class is
 * first initialized, and the rest are native declarations: stream playback and upload, speaker and
 * mic levels, pitch shifting, device setup, MP3 encoding, volume and noise suppression. One lazily
 * built instance holds the only Java state, the network status callback, and onStatusCallBack
 * forwards to it. Many natives are static, so calls made through getInstance() reach the same
 * functions as calls on the class.
 */
package com.meltavel.audio.internal;

import android.util.Log;

import com.meltavel.audio.AudioHelper;

public class AudioHelperJni 
{
	static
	{
		Log.i("rtmpAV", "System.loadLibrary libavtmf_audio.lib");
		// If the library cannot load, the first use of this class throws UnsatisfiedLinkError and
		// later uses fail with NoClassDefFoundError. That includes every forwarding method in
		// AudioHelper.
		System.loadLibrary("avtmf_audio");			//让内部的方法可以被获取
	}
	/*-----------------------------------------------------------------***
	 *                                                                  *  
	 * values                                                           *
	 *                                                                  *
	 *-----------------------------------------------------------------***/ 
	private AudioHelper.NetworkStatusCallback 		m_cb                = null;
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * methods                                                         *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	private AudioHelperJni()    //prevent other class new this class
	{
	}
	
	private static class AudioHelperJniHandler 
	{
		private static AudioHelperJni instance = new AudioHelperJni();
	}
	
	public static AudioHelperJni getInstance() 
	{
		return AudioHelperJniHandler.instance;
	}
	
	/**
	 * Replaces any earlier callback, and passing null stops delivery.
	 */
	public void setAudioRTMPCallback(AudioHelper.NetworkStatusCallback cb)
	{
		m_cb = cb;
	}
	
	/**
	 * Runs on whichever thread invokes it, so the registered callback runs there too. When no
	 * callback is set, the status is only logged.
	 */
	@SuppressWarnings("unused")
	public void onStatusCallBack(int streamIndex, int statusCode)
	{
		Log.i("rtmpAV", "Audio 收到jni对java的回调函数" + "streamId: " + streamIndex + ", statusCode: " + statusCode);
		
		if (null != m_cb)
			m_cb.doNetWorkStatus(streamIndex, statusCode);
	}	
    
 
//	/************************************************
//	 *****************    播放部分       ************* 
//	 ************************************************ */
	/*!\brief 播放音频
	 * \param[in] inUrl  需要播放音频的url
	 */
	public native int StartAudioPlay(String inUrl, boolean bIsNeedEcho);
	/*!\brief 停止播放音频
	 * \param[in] streamId  需要停止播放的流ID
	 */
	public native boolean StopAudioPlay(int streamId);
	
	/**
	 * Takes a stream id in the same form StopAudioPlay does.
	 */
	public native int  GetSpeakerLevel(int streamId);  //获取speaker声音
	
//	/************************************************ 
//	 *****************    录制部分       ************* 
//	 ************************************************  */
	/*!\brief 开始录音过程
	 * \param[in] url  录音上传的地址
	 */
	public native int StartAudioRecord(String url);
	/*!\brief 停止之前录音的过程
	 * \param[in] streamId  需要停止录音的流ID
	 */
	public native boolean StopAudioRecord(int streamId);
	public native int  GetMicrophoneLevel();  
	
	/************************************************
	 *         变声处理                             * 
	 ************************************************/	
	public native void InitPlaybackVoiceChange(int inSampleRate,int inSize,float inPitchSemitones);
	/**
	 * Pairs with InitPlaybackVoiceChange, which takes the sample rate, a size and the pitch in
	 * semitones.
	 */
	public native void UnInitPlaybackVoiceChange();
	public   native int GetVoiceChangedData(byte[] outBuffer,int inSize);
	public   native void SetPlaybackVoiceChangePitchSemi(float pitchSemitone);
	public   native void SetRealtimeVoiceChangePitchSemi(boolean isRealtime,float pitchSemitone);
	
	public static native void UnInit();
	/**
	 * Init and UnInit are static and act on the library as a whole, and
	 * AudioHelper.initAudioHelper calls Init with the DeviceInfo type.
	 */
	public static native void Init(int nDeviceType);
	public native void  setHeadsetStatus(int inStatus);
	/*-----------------------------------------************************************************************-----------------
    *****************************                                                                             ***************				
    *                                                                                                          	 ** 	 *			
    ***************************** 				        MP3 ENCODE 						     ***************      *
    *                                                                                                          	 ** 	 *
    ***************************** 												     *****************------******************
    ************************************************************************************************------------------
    ---------------------------------------------------------------------------------------------*/
   
    public static native void mp3lameInit(int inputSampleRate, int channelNum, int outputSampleRate, int outBitRate, int quality);
    /**
     * MP3Encoder passes its mono frame as both channel arrays and writes a positive return as a
     * byte count from mp3buf.
     */
    public static native int mp3lameEncode(short [] inBuf_l, short[] inBuf_r, int samples, byte[] mp3buf );
    public static native void mp3lameClose();
    /**
     * MP3Encoder calls this after its thread stops and before mp3lameClose.
     */
    public static native int mp3lameFlush(byte[] mp3buf);
    
    /*-----------------------------------------************************************************************-----------------
 *****************************                                                                             ***************				
 *                                                                                                        	 ** 	 *			
 ***************************** 				        VOLUME / NS  						    ***************      *
 *                                                                                                        	 ** 	 *
 ***************************** 												 *****************------******************
 ************************************************************************************************------------------
 ---------------------------------------------------------------------------------------------*/
    public static native int calcAudioVolume(short[] buff, int len);
    /**
     * AudioCapture sets this up in initAudioDevice with the capture rate and channel count, and
     * stop calls UnInitAudioNs.
     */
    public static native void InitAudioNs( int nInputChannels, int nSamplingFreq);
	public static native void UnInitAudioNs();
	/**
	 * AudioCapture passes the number of samples just read as nFrames.
	 */
	public static native int GetNsData(short[] srcData, int nFrames);
	/**
	 * Reached through AudioHelper.setAppAlive.
	 */
	public static native void SetAPPAliveFlag(boolean status);
}
