/*
 * Handles media button broadcasts. Each intent is logged, and for ACTION_MEDIA_BUTTON with a key
 * event the key code is sorted into named cases. The play and pause cases also switch the audio
 * mode back to normal.
 */
package com.meltavel.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
	private static AudioManager audioManager;
	@Override
	public void onReceive(Context context, Intent intent) {
	     String intentAction = intent.getAction();
	      KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	      Log.i("rtmpAV", "Action ---->" + intentAction + "  KeyEvent----->" + event);
	      // Other actions, or a media button intent carrying no key event, end here with only the
	      // log line written.
	      if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction) && event != null) {
	          int keyCode = event.getKeyCode();
	          StringBuilder sb = new StringBuilder();
	          // The key code is tested against each constant with separate ifs, and since the
	          // constants differ, at most one branch runs for a given event.
	          if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
	              sb.append("KEYCODE_MEDIA_NEXT");
	          }
	          if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
	              sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
	          }
	          if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
	              sb.append("KEYCODE_HEADSETHOOK");
	          }
	          if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
	              sb.append("KEYCODE_MEDIA_PREVIOUS");
	          }
	          if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
	              sb.append("KEYCODE_MEDIA_STOP");
	          }
	          if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {
	              sb.append("...KEYCODE_MEDIA_PLAY");
	              // The mode change runs only while the static audioManager is non-null; otherwise
	              // the play and pause cases only append text.
	              if(audioManager != null)
	            	  audioManager.setMode(audioManager.MODE_NORMAL);
	          }
	          if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
	              sb.append("...KEYCODE_MEDIA_PAUSE");
	              if(audioManager != null)
	            	  audioManager.setMode(audioManager.MODE_NORMAL);
	          }
	          if (KeyEvent.KEYCODE_MEDIA_CLOSE == keyCode) {
	              sb.append("KEYCODE_MEDIA_CLOSE"); 
	          }
	      }
	}
}
