package com.meltavel.audio.internal;

/**
 * Base class with no-op defaults. Because isRecording returns false here, a subclass that does not
 * override it is never stopped by AudioFileRecorder.stopRecording.
 */
public class IFileRecorder 
{
    public enum AudioContainer
    {
             mp3, wav, flv,
    };
    
	public enum AudioFileRecorderStatus
	{
		RecordStartSuccess,
		RecordStartFail,
		RecordStopSuccess,
		/**
		 * Sent from the capture and encoder worker threads, so listeners can run off the main
		 * thread.
		 */
		RecordingException		//throw the exception(except stop normally)
	}
	
	public interface IAudioFileRecorderListener
	{
	    public void doAudioFileRecorderStatus(AudioFileRecorderStatus status);        
	}
	
	/*!\brief 开始录音
	 *\return   成功为0  失败为负值
	 */
	public int start(IAudioFileRecorderListener listener)
    {
		return 0;
	}	
	
	/*!\brief 停止录音
	 *\return   0 
	 */
    public int stop()
    {
    	return 0;
    }    
    
    /*!\brief 获取录音音量
     *\return   声音大小 
     */
    public int getMicLevel()
    {
        return 0;
    }
    
	/*!\brief 获取是否在录音状态
	 * \return  是否在录音，是返回true，否则返回false
	 */
	public boolean isRecording()
	{
		return false;
	}
}
