/*
 * Encodes captured mono PCM frames into an MP3 file on a worker thread. Producers call
 * putAudioData, which keeps at most 15 frames and drops the oldest when full. The thread polls
 * that queue, encodes each frame natively and appends the bytes to the file. Calls go in this
 * order: initAudioEncoder sets up the encoder once and opens the file, start launches the thread,
 * and stop joins it, flushes the encoder's tail into the file, closes the file and releases the
 * encoder. Write failures and loop exceptions reach the listener as RecordingException.
 */
package com.meltavel.audio.internal;

import android.util.Log;

import com.meltavel.audio.AudioHelper;
import com.meltavel.audio.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class MP3Encoder {

	/************************************************************************
	 * Function:
	 *      mp3 encode
	 * ***********************************************************************
	 */
	private static int 				AUDIO_QUEUE_SIZE					= 15;
    private final static int 		DEFAULT_LAME_MP3_BIT_RATE 			= 32;
    private final static int 		DEFAULT_LAME_MP3_QUALITY 			= 5;
    
    private volatile boolean 		m_audioEncoderLoop					= false;
    private Thread 					m_audioEncoderThread  				= null; 
 	
    private Object 					mAudioQueueMutex                    = new Object();
	/**
	 * The capacity equals AUDIO_QUEUE_SIZE, so the size check in putAudioData always leaves room
	 * for the following offer.
	 */
	private ArrayBlockingQueue<short[]> gAudioQueue 				    = new ArrayBlockingQueue<short[]>(AUDIO_QUEUE_SIZE);
    /**
     * The same 4096-byte buffer serves each frame's encoding and the final flush.
     */
    private byte[] 					mMp3Buffer  						= null;									
    private FileOutputStream 		mFileOutputStream 					= null;
    /**
     * Keeps the native encoder from being initialized twice across initAudioEncoder calls; stop
     * clears it.
     */
    private boolean 				mMp3lameInitflag					= false;
    private Object 					m_audioEncoderLoopMutex				= new Object();
    IFileRecorder.IAudioFileRecorderListener 		m_listener                          = null;
    
    private void encodeMP3(short[] audioData)
	{
		int nLen = audioData.length;
		if (nLen > 0)
		{
			// The mono frame goes in as both the left and right buffer, with nLen samples per
			// channel.
			int nRet = AudioHelper.getInstance().encodeMp3(audioData, audioData, nLen, mMp3Buffer);   //目前为单声道
			if (nRet > 0)
			{
				try {
					mFileOutputStream.write(mMp3Buffer, 0, nRet);
				} catch (IOException e) {
					// A failed write is reported, and the loop still goes on encoding later
					// frames.
					if(null != m_listener)
			            m_listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordingException);
					e.printStackTrace();			
				}
			}
		}
	} 
    public void initAudioEncoder(int sampleRate, int channelCount, File file, IFileRecorder.IAudioFileRecorderListener listener) throws FileNotFoundException 
	{ 		
		if (!mMp3lameInitflag)
		{
			// Output rate equals input rate, so the encoder is not asked to resample.
			AudioHelper.getInstance().initMp3Encoder(sampleRate, channelCount, sampleRate, DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
			mMp3lameInitflag = true;
		}
		
		mMp3Buffer = new byte[4096];
		// Opening truncates any existing file. A FileNotFoundException here leaves the native
		// encoder initialized with its flag set.
		mFileOutputStream = new FileOutputStream(file);
		m_listener = listener;
		
		synchronized (mAudioQueueMutex)
		{
			// Frames left over from an earlier run are dropped before the new file starts.
			gAudioQueue.clear();    //remove all messages
		} 
	}
    
 	public void putAudioData(short[] audioData) 
 	{
		try {
			synchronized (mAudioQueueMutex)
			{
				// Trace: with 15 frames queued, the oldest is polled away and the new one offered.
				// The queue stays at 15, so the newest 15 frames survive a slow encoder.
				if (gAudioQueue.size() >= AUDIO_QUEUE_SIZE)
				{
					Log.i("rtmpAV", "gAudioQueue.size() is full!!!"+gAudioQueue.size());
					gAudioQueue.poll();
				}
				
				gAudioQueue.offer(audioData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
 	public void start() {
 		synchronized(m_audioEncoderLoopMutex)
 		{
	 		if (m_audioEncoderLoop)
	 		{
	 			// A second start without stop is refused, since the earlier thread would keep
	 			// running.
	 			throw new RuntimeException("必须先停止");
	 		}
 		}
 		m_audioEncoderThread = new Thread() {	
			@Override
			public void run()
			{
				boolean bIsRunning = false;
				synchronized (m_audioEncoderLoopMutex)
				{
					// start sets the flag before starting the thread, so this first read sees
					// true.
					bIsRunning = m_audioEncoderLoop;
				}
				
				// The loop flag is reread under the mutex after each frame or empty poll, so stop
				// takes effect after the current frame. An empty queue is polled every 10 ms.
				while (bIsRunning && !Thread.interrupted()) 
				{
					try
					{
						short[] audioData = null;
						synchronized (mAudioQueueMutex) 
						{
							audioData = gAudioQueue.poll();
						}
						
						if (audioData == null) 
						{
							DeviceInfo.sleepQuietly(10);
						}
						else
						{
							encodeMP3(audioData);
						}
					}
					catch(Exception e)
					{
						if(null != m_listener)
				            m_listener.doAudioFileRecorderStatus(IFileRecorder.AudioFileRecorderStatus.RecordingException);
						e.printStackTrace();
						// Any exception other than a write failure ends the thread, and stop is
						// still needed to flush and close the file.
						break;
					}
					
					synchronized (m_audioEncoderLoopMutex)
					{
						bIsRunning = m_audioEncoderLoop;
					}
				}
			}
		};	
		 
		synchronized (m_audioEncoderLoopMutex)
		{
			m_audioEncoderLoop = true;
		}		
		m_audioEncoderThread.start();
	}
	
	public void stop() 
	{
		Log.i("rtmpAV", "run: stop AudioEncode.");
		
		synchronized (m_audioEncoderLoopMutex)
		{
			m_audioEncoderLoop = false;
		}	
		// The interrupt wakes a thread sleeping on an empty queue, and the cleared flag is what
		// ends the loop after that.
		m_audioEncoderThread.interrupt();
		
		// The thread is joined before the flush. Frames still queued are discarded by the clear
		// below.
		try {
			m_audioEncoderThread.join();     //wait work thread stop
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The flush runs only after the join, so no encode call shares mMp3Buffer with it.
		int flushResult = AudioHelper.getInstance().flushMp3Encoder(mMp3Buffer);
		try {
			if (flushResult > 0) 
			{
				mFileOutputStream.write(mMp3Buffer, 0, flushResult);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mFileOutputStream != null)
			{
				try { 
					mFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (mMp3lameInitflag)
		{
			// Resetting the flag makes the next initAudioEncoder set up the native encoder again.
			AudioHelper.getInstance().closeMp3Encoder();
			mMp3lameInitflag = false;
		}
		
		synchronized (mAudioQueueMutex)
		{
			gAudioQueue.clear();    //remove all messages
		} 
	}		
}
