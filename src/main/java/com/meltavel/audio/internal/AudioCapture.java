/*
 * Captures microphone PCM at 16 kHz on a worker thread, denoises each frame, measures its level
 * and hands a trimmed copy to the registered callback. initAudioDevice comes first: it builds the
 * AudioRecord, fixes the read size and starts noise suppression. Without it, the thread started by
 * start finds no recorder and exits at once. stop ends the loop, joins the thread and tears down
 * both. The volatile m_loop and m_bIsPause flags are shared with callers, the mic level is shared
 * under its own lock, and read failures or exceptions in the loop reach the listener as
 * RecordingException.
 */
package com.meltavel.audio.internal;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.meltavel.audio.AudioHelper;
import com.meltavel.audio.DeviceInfo;

public class AudioCapture 
{
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * types                                                           *
	 *                                                                 *
	 *-----------------------------------------------------------------***/
	public interface Callback {
		/**
		 * Called on the capture thread with a new array holding exactly the samples read for one
		 * frame.
		 */
		void 				audioData(short[] data);
	}
	public static class Params {
		public final int 	sampleRate;  //采样率
		public final int 	channelCount;  //通道数量
		public Params(int sampleRate, int channelCount)
		{
			this.sampleRate 	= sampleRate;
			this.channelCount 	= channelCount;
		}
	}
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * constants                                                       *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	private static final int 	DEFAULT_SAMPLE_RATE 	= 16000;
	private static final int 	DEFAULT_SOURCE 			= MediaRecorder.AudioSource.MIC;	
	
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * values                                                          *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	private volatile boolean 	m_loop								= false;
	private volatile boolean 	m_bIsPause 							= false;
	private Thread 				m_workThread 						= null;
	private AudioRecord 		m_audioRecord  						= null;
	private Callback 			m_callback							= null;
	/**
	 * Guards m_nMicLevel so getMicLevel returns the value the capture thread stored last.
	 */
	private Object 				m_nMicLevelMutex					= new Object();
	private int 				m_nMicLevel 						= 0;	
	/**
	 * Read size that the loop halves to get the length of its short array.
	 */
	private int 				m_nBufLen				            = 0;			
	IFileRecorder.IAudioFileRecorderListener  m_listener 							= null;
	/**
	 * initAudioDevice sets this to 640, and until then it reads 0.
	 */
	public  int 				SAMPLES_PER_FRAME 					= 0; 
	    
	/*-----------------------------------------------------------------***
	 *                                                                 *  
	 * methods                                                         *
	 *                                                                 *
	 *-----------------------------------------------------------------***/ 
	public void setCallback(Callback callback)
	{
		m_callback = callback;
	}
	
	public int getMicLevel() 
	{
		synchronized (m_nMicLevelMutex) 
		{
			return m_nMicLevel;
		}
	}
	
	public void pauseRecordThread()
	{
		// While this is set, the loop sleeps 10 ms per pass instead of reading, and the
		// AudioRecord stays started.
		this.m_bIsPause = true;
	}
	
	public void resumeRecordThread()
	{
		this.m_bIsPause = false;
	}
	
	private void stopThread()
	{
		// Clearing the pause flag too stops a paused loop from going on sleeping, so it exits at
		// its next check of m_loop.
		m_loop = false;
		m_bIsPause = false;
	}
	
	public Params initAudioDevice(int audioFormat, int channelConfig, IFileRecorder.IAudioFileRecorderListener listener) 
	{
		// Minimum buffer size in bytes for 16 kHz with the given channel and format.
		// ERROR_BAD_VALUE means the combination is rejected, and nothing is created.
		int min = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE,channelConfig, audioFormat);
		if (min == AudioRecord.ERROR_BAD_VALUE) 
		{
			Log.e("rtmpAV", "Invalid parameter !");
			return null;
		}
		// Doubling gives the recorder headroom over the minimum buffer.
		min *= 2;
		
		try 
		{
			m_audioRecord = new AudioRecord(DEFAULT_SOURCE, DEFAULT_SAMPLE_RATE,
					channelConfig, audioFormat, min);
			// A constructed AudioRecord can still fail to initialize, for example without record
			// permission, so it is released and null returned.
			if (m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			{
				m_audioRecord.release();
				m_audioRecord = null;
				return null;
			}
		} 
		catch (Exception e) 
		{
			m_audioRecord = null;
			return null;
		}
		
		SAMPLES_PER_FRAME = 640;  //40ms
		// Trace: a doubled minimum of 2560 bytes gives m_nBufLen 640, so the loop reads 320 shorts
		// per frame; a smaller buffer caps the value instead.
		m_nBufLen = Math.min(SAMPLES_PER_FRAME, min);
		// Any configuration other than CHANNEL_IN_MONO counts as two channels.
		int channelCount = (channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
		Params params = new Params(DEFAULT_SAMPLE_RATE, channelCount);
		
		
		// Noise suppression is set up with the same rate and channel count that the loop's
		// denoiseData calls use, and stop undoes it.
		AudioHelper.getInstance().initAudioNs(params.channelCount, DEFAULT_SAMPLE_RATE);

		m_listener = listener;
		
		return params;
	}
	
	
	
	public void start() 
	{
		// A new thread object is made on each start, and m_loop is set true before that thread
		// starts, so its first loop check passes.
		m_workThread = new Thread(){
			@Override
			public void run()
			{
				try
				{
					if(m_audioRecord != null)
					{
						m_audioRecord.startRecording();
					
						while (m_loop && !Thread.interrupted()) 
						{
							if(m_bIsPause) 
							{
								DeviceInfo.sleepQuietly(10);
								continue;
							}
							
							short[] datasShort = new short[m_nBufLen/2];	
							// Blocking read: ret is the number of shorts filled, and zero or a
							// negative error code ends the loop.
							int ret = m_audioRecord.read(datasShort, 0, datasShort.length);
							if (ret <= 0) 
							{
								Log.i("rtmpAV", "audio ignore ,no data to read");
								if(null != m_listener)
									m_listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordingException);
								// After this break the recorder stays allocated until stop
								// releases it.
								break;
							}
							
							AudioHelper.getInstance().denoiseData(datasShort, ret);												
							
							synchronized (m_nMicLevelMutex) 
							{
								m_nMicLevel = AudioHelper.getInstance().calcAudioVolume(datasShort, ret);							
							}
							
							// m_loop is checked again because stop may clear it during the
							// blocking read, and in that case the frame is dropped.
							if (m_loop) 
							{
								// The copy trims the frame to the ret samples actually read.
								short[] tmp = new short[ret];
								System.arraycopy(datasShort, 0, tmp, 0, ret);
								if (m_callback != null) 
								{
									m_callback.audioData(tmp);
									DeviceInfo.sleepQuietly(2);
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					if(null != m_listener)
						m_listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordingException);
				}
			}
		};
		
		m_loop = true;
		m_workThread.start();
	}
	
	public void stop() 
	{
		Log.i("rtmpAV", "run: stop AudioCapture begin!");
		stopThread();
		
		// The 100 ms pause lets the capture thread see the cleared flag. The thread is then joined
		// before noise suppression and the AudioRecord are torn down.
		DeviceInfo.sleepQuietly(100);
		
		Thread worker = m_workThread;
		// A thread joining itself would never return, so the join is skipped when stop runs on the
		// capture thread.
		if (worker != null && worker != Thread.currentThread())
		{
			try
			{
				worker.join();
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored, and the teardown below still runs.
				Thread.currentThread().interrupt();
			}
		}
		
		AudioHelper.getInstance().uninitAudioNs();
		
		if (m_audioRecord != null) 
		{
			m_audioRecord.stop();
			m_audioRecord.release();
			m_audioRecord = null;
		}
		
		Log.i("rtmpAV", "run: stop AudioCapture finished!");
	}
}
