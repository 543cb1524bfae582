/*
 * Plays one playlist entry full screen in a VideoView and keeps the shared media holder in
 * cVariable in step with it. onCreate reads the start index and position from the Intent and plays
 * that entry from that position. It then starts a background thread that posts a message on each
 * tick, and the main-thread Handler answers by writing play or pause into the shared CurPlayState.
 * When a video ends, the completion listener picks the next entry by the shared play mode and
 * closes the screen if that entry is not a video. The back key saves the position to the holder,
 * and onDestroy clears the flag that ends the polling loop.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.elvarex.mysecretlover.R;

/**
 * Description: Fullscreen playback for video
 */
public class MediaVideoFullscreenActivity extends Activity {
	private static final String TAG = "(Mylog) MediaVideoFullscreenActivity ";
	/**
	 * The only message code the play-state Handler acts on; any other what value falls to the
	 * default case and is ignored.
	 */
	private static final int CONST_LISTEN_PLAY_STATE = 1;
	/**
	 * Kept per instance, so closing one screen stops only its own polling thread, and a later
	 * screen's start does not keep an earlier thread polling.
	 */
	private boolean mblnThreadIsRunning = false;
	/**
	 * Set once in InitCtrls; every playback call and the play-state Handler read it, so they rely
	 * on the layout holding this VideoView id.
	 */
	private VideoView moVideoView = null;
	/**
	 * Kept only so onDestroy can drop the reference; the loop itself ends through
	 * mblnThreadIsRunning, not through this field.
	 */
	private Thread moThreadListenPlayState = null;
	
	/** Called when the activity is first created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.video_fullscreen);
			
			// Cleared before any other work, so if onCreate fails or the index is negative, no
			// thread starts and the flag stays false.
			mblnThreadIsRunning = false;
			
			InitCtrls();
			
			Intent oIntent = getIntent();
			// Both extras fall back to 0 when absent, so a bare Intent plays the first entry from
			// its start.
			int intCurIndex = oIntent.getIntExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_INDEX, 0);
			int intCurPlayPstMS = oIntent.getIntExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_PLAYING_PST_MS, 0);
			// A negative index is only logged: nothing plays and no polling thread starts, leaving
			// an empty screen that the back key closes.
			if (intCurIndex < 0){
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onCreate()" + "intCurIndex:" + intCurIndex);
			}else{
				// Seeks to the saved position before starting, so playback resumes where the
				// caller left off; for example, index 2 with 15000 ms starts entry 2 at 15 s.
				PlayVideo(intCurIndex, true, intCurPlayPstMS);
				
				moThreadListenPlayState = new Thread(new ListenPlayState());
				// The flag must be true before start(), otherwise the loop could see false on its
				// first check and exit at once.
				mblnThreadIsRunning = true;
				moThreadListenPlayState.start();
			}
		}catch (Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),"onCreate()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Set play state
	 */
    private Handler moHandlerListenPlayState = new Handler(){
    	// Runs on the main thread, because the Handler was created there with no explicit looper,
    	// so it may call the VideoView.
    	public void handleMessage(Message oMsg){
    		try{

    			switch(oMsg.what){
				// Maps isPlaying onto the two shared states: true gives MEDIA_STATUS_PLAY, and
				// anything else, including a finished or not yet prepared video, gives
				// MEDIA_STATUS_PAUSE.
				case CONST_LISTEN_PLAY_STATE:
					// Set cVariable.HolderMedia.CurPlayState
					if (moVideoView.isPlaying())
					{
						cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PLAY;
						
						Log.i(TAG + cPblFun.GetCurrentDateTime(true), "Play State:" + cVariable.HolderMedia.CurPlayState + ",Playing");
					}
					else
					{ 
						cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PAUSE;
						
						Log.i(TAG + cPblFun.GetCurrentDateTime(true), "Play State:" + cVariable.HolderMedia.CurPlayState + ",Paused");
					}
					
					break;
					
				default:
					
					break;
    			}
    		}
    		catch(Exception ex){
    			String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".moHandlerListenPlayState.handleMessage()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
	    	}
    	}
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; every key, back included, still goes to super, so the
        // default back action closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	try{
        		// Stops the polling loop first, so no further play-state messages are posted once
        		// the screen is leaving.
        		mblnThreadIsRunning = false;

				// Set timepoint and position
				if(IsVideo(cVariable.HolderMedia.CurIndex)){
					// Stored with NeedToSeekVideo so that code reading the shared holder can
					// resume the same video at this millisecond position; skipped when the current
					// entry is not a video.
					cVariable.HolderMedia.CurPlayingTimeMS = moVideoView.getCurrentPosition();
					cVariable.HolderMedia.NeedToSeekVideo = true;
				}
			}catch(Exception ex){
				Log.e(TAG + cPblFun.GetCurrentDateTime(true),"onKeyDown()" + ex.getMessage());
				Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	private void InitCtrls(){
		try{
			moVideoView = (VideoView) findViewById(R.id.videoview_video_fullscreen);
			
			// Every end of playback goes through MediaOnCompletion, which decides by play mode
			// what plays next.
			moVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					MediaOnCompletion();
				}
			});
			
		}catch (Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),"InitCtrls()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void MediaOnCompletion(){		 
		 try{
			// Chooses the follow-up by the shared play mode; an unknown mode does nothing, so the
			// video stays stopped at its end with the screen open.
			switch(cVariable.HolderMedia.CurPlayMode){
				case cConst.PLAY_MODE_ORDER:
						NextVideo();
					break;
					
				case cConst.PLAY_MODE_REPEAT_ONCE:
					// Replays the same entry from 0 without seeking.
					PlayVideo(cVariable.HolderMedia.CurIndex, false, 0);
					break;
					
				case cConst.PLAY_MODE_SHUFFLE:
					// A negative result from GetRandom is clamped to 0; an index at or past the
					// end fails IsVideo and closes the screen.
					int intNewPst = cPblFun.GetRandom(cVariable.HolderMedia.arraylstPlaylist.size());
					if (intNewPst < 0){
						intNewPst = 0;
					}
					
					if(IsVideo(intNewPst)){
						PlayVideo(intNewPst, false, 0);
					}else{
						// A non-video pick ends the fullscreen screen instead of trying to play it
						// here.
						finish();
					}
					break;
				default:
					break;
			}
	    }
		catch(Exception ex){
			String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".MeidaOnCompletion()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
		}
	 }
	
	private void PlayVideo(int intCurIndex, boolean blnNeedToSeek, int intCurPlayingTimeMS){
		try{
			// Plays only an index within the list; an index past the end, or an empty list, does
			// nothing and leaves the shared holder unchanged.
			if (cVariable.HolderMedia.arraylstPlaylist.size() > 0 &&
				intCurIndex <= cVariable.HolderMedia.arraylstPlaylist.size() - 1	){
				// Turn off vibrator
				BluetoothCtrl.FreqCtrl(getApplicationContext(),cVariable.gbyteFreqNoOfLine, false);
				
				// Entries are maps; the path is read by KEY_MEDIA_PATH and cast to String, so a
				// non-String value throws and is reported by the catch.
				String strPath = (String)cVariable.HolderMedia.arraylstPlaylist.get(intCurIndex).get(cConst.KEY_MEDIA_PATH);
				
				moVideoView.setVideoPath(strPath);
				
				// A new MediaController anchored to the VideoView is attached on every call, so
				// replays and next-video calls each get their own controls.
				MediaController oMediaController = new MediaController(this);
				oMediaController.setAnchorView(moVideoView);
				moVideoView.setMediaController(oMediaController);
				
				moVideoView.requestFocus();
				
				// seekTo before start makes the requested offset apply to the new source; with
				// blnNeedToSeek false the video starts from its beginning.
				if (blnNeedToSeek){
					moVideoView.seekTo(intCurPlayingTimeMS);
				}
				moVideoView.start();
				
				// Set PlayState
				cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PLAY;
				
				// The type and index are written only after start, so if an earlier step throws,
				// the holder keeps pointing at the previous entry.
				cVariable.HolderMedia.CurMediaType = cConst.MEDIA_TYPE_VIDEO;
				cVariable.HolderMedia.CurIndex = intCurIndex;
			}
		}
		catch(Exception ex){
			String strError = "PlayVideo()" + ex.getMessage();
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
		}
	}
	
	private void NextVideo() {
		try{
			if (cVariable.HolderMedia.arraylstPlaylist.size() > 0 ){
				// Advances and wraps: with 3 entries and CurIndex 2, it becomes 3, which is past
				// size - 1 = 2, so it resets to 0.
				cVariable.HolderMedia.CurIndex += 1;
				
				if (cVariable.HolderMedia.CurIndex > cVariable.HolderMedia.arraylstPlaylist.size() - 1){
					cVariable.HolderMedia.CurIndex = 0;
				}
				
				// CurIndex is already updated here, so even when a non-video entry closes the
				// screen, the shared holder points at that entry.
				if(IsVideo(cVariable.HolderMedia.CurIndex)){
					PlayVideo(cVariable.HolderMedia.CurIndex, false, 0);
				}else{
					finish();
				}
			}
		}catch(Exception ex){
			String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".NextVideo()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean IsVideo(int intCurIndex){
		boolean blnIsVideo = false;
		
		try{
			// Indices at or past the end give false without touching the list; a negative index
			// reaches get, throws, and the catch reports it and returns false.
			if (intCurIndex >= cVariable.HolderMedia.arraylstPlaylist.size()){
				blnIsVideo = false;
			}else{
		        // The media type is stored as a boxed Byte; a missing value throws on unboxing and
		        // lands in the catch, giving false.
		        byte byteMediaType = (Byte) cVariable.HolderMedia.arraylstPlaylist.get(intCurIndex).get(cConst.KEY_MEDIA_TYPE);
		        if (byteMediaType == cConst.MEDIA_TYPE_VIDEO){
		        	blnIsVideo = true;
		        }
			}	
		}catch(Exception ex){
			String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".IsVideo()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
		}
		
		return blnIsVideo;
	}
	
	protected void onDestroy(){
		try{
			// Clearing the flag lets the polling loop exit after its current sleep; dropping the
			// thread reference does not stop the thread on its own.
			mblnThreadIsRunning = false;
			
			if(moThreadListenPlayState != null){
				moThreadListenPlayState = null;
			}
			
			super.onDestroy();
		}catch (Exception ex){
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	// Listen play state
	class ListenPlayState implements Runnable {
		/**
		 * Posts one empty message about once a second until the flag is cleared. The flag is set
		 * in onCreate before the thread starts, so a close that comes before the thread first
		 * runs still stops it.
		 */
		public void run(){
		    try{
		    	// Reads the outer instance's flag, so only this screen's onKeyDown and onDestroy
		    	// end the loop.
		    	while (mblnThreadIsRunning){
		    		Message oMsg = new Message();
		    		oMsg.what = CONST_LISTEN_PLAY_STATE;
		    		moHandlerListenPlayState.sendMessage(oMsg);
					
					try
					{
						Thread.sleep(cConst.DELAY_MS_FOR_LISTEN_PLAY_STATE);
					}
					catch (InterruptedException ex)
					{
						// Restores the interrupt status that sleep cleared; the loop still runs
						// for as long as the flag is true.
						Thread.currentThread().interrupt();
					}
		    	}
		    }catch (Exception ex) {
		    	String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".ListenPlayState.run()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(),strError,Toast.LENGTH_SHORT).show();
		    }
		}
	}
}
