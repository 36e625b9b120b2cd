package com.meltavel.audio;

import android.util.Log;

import com.meltavel.audio.internal.IFileRecorder;
import com.meltavel.audio.internal.MP3Recorder;

/**
 * Process-wide single instance that wraps one IFileRecorder at a time. A recorder must be stopped
 * before another can be prepared.
 */
public class AudioFileRecorder
{
/*-----------------------------------------------------------------***
 *                                                                 *  
 * methods                                                         *
 *                                                                 *
 *-----------------------------------------------------------------***/ 
	private static class FileRecorderHolder 
	{
		/**
		 * The holder class defers creating the instance until getInstance first touches it, and
		 * the JVM creates it only once.
		 */
		private static AudioFileRecorder instance = new AudioFileRecorder();
	}
	public static AudioFileRecorder getInstance() 
	{
		return FileRecorderHolder.instance;
	}
	private boolean isRecordingActive()
	{
		if (null != recorder)
		{
			return recorder.isRecording();
		}
		else
		{
			return false;
		}
	}

	/*!\brief 创建录音制作对象
	 *\param[in] strPath      存储路径
	 *\param[in] strFileName  存储文件名
	 *\param[in] type         存储格式 0: mp3 1:wave 2:flv
	 *\return   成功为0  失败为负值
	 */
	public  int prepareRecorder(String strPath, String strFileName, IFileRecorder.AudioContainer type)
	{

		int nRet = 0;

		// An existing recorder, whether running or only prepared, makes this call return -1.
		if (null != recorder)
		{
			Log.i("rtmpAV", "Error!!! AudioFileRecorder is working, stop it first!!!" );
			return -1;
		}
		// Only mp3 creates a recorder. For wav and flv no recorder is created and this returns -1.
		if (IFileRecorder.AudioContainer.mp3 == type)
		{
			if (null == recorder)
			{
				recorder = new MP3Recorder(strPath, strFileName);
			}
		}
		else
		{
			nRet = -1;
		}
		
		return nRet;
	}  

  /*!\brief 设置播放状态回调
   *\param[in] listener     状态回调接口
   */
	public void setListener(IFileRecorder.IAudioFileRecorderListener listener)
	{
		this.listener = listener;
	}
	/*! \brief 开始录音
	 *\return   成功为0  失败为负值
	 */
	public int startRecording()
	{
		int nRet   = 0;
		
		// Recording already in progress counts as success, and no listener status is sent.
		if(isRecordingActive())
			return 0;
		
		// Stays -1 when no recorder has been prepared.
		nRet = -1;
		if(recorder != null)
		{
			nRet = recorder.start(this.listener);
		}
		
		if (null != listener)
		{
			if (0 == nRet)
				this.listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordStartSuccess);
			else
				this.listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordStartFail);
		}
		
		return nRet;
	}
	
	/*! \brief 停止录音
	 *\return   无 
	 */
	public void stopRecording()
	{
		// If the recorder is not recording, any prepared recorder is released and nothing else
		// happens.
		if(!isRecordingActive())
		{
			recorder = null;
			return;
		}
		
		if (null != recorder)
		{
			recorder.stop();
			// Clearing the reference lets prepareRecorder accept a new recorder.
			recorder = null;
		}

		if (null != listener)
		{
			listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordStopSuccess);
		}
	}
	
/*-----------------------------------------------------------------***
 *                                                                 *  
 * values                                                          *
 *                                                                 *
 *-----------------------------------------------------------------***/ 
	private IFileRecorder                           recorder = null;
	IFileRecorder.IAudioFileRecorderListener        listener = null;
}
