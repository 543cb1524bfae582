/*
 * Plays a single local audio file through one MediaPlayer and exposes play, pause, stop, mode and
 * path controls to clients through a binder. A client binds, gets ServiceBinder from onBind, sets
 * a file path, then sets a play state. Setting the state stores the value and dispatches to the
 * private play, pause or stop helper, which drives the player. Both the service and its binder
 * implement MediaCtrlInterface over the same fields, so calls through either act on one shared
 * state. A background thread started in onCreate logs that state once a second until onDestroy
 * raises its stop flag and releases the player.
 */
package com.evnevia.vibratingegg;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaCtrlService extends Service implements MediaCtrlInterface
{
    private static final String TAG = "(Mylog)MediaCtrlService";
    
    /***************用于中断随播放器服务的启动而运行的那个线程************************************/
    private volatile boolean mblnThreadDisable = false;
    
    /***********播放状态 1:播放，2:暂停，0:停止************************************/
    private int     mintPlayState     = cConst.MEDIA_STATUS_STOP;
    
    /***********播放模式(单曲，列表。。。)************************************/
    private int     mintPlayMode      = -1;
    
    /***********音乐文件路径********************************/
    private String  mstrFilePath      = null;
    
    /***********实例化播放器对象******************************/
    private MediaPlayer moMediaPlayer = null;
    
    /***********实例化ServiceBinder对象(新东西)*******************/
    private ServiceBinder moServiceBinder = new ServiceBinder();
    
    /**
     * Returns the same binder object for every bind, so all bound clients share this service's
     * player and state.
     */
    public IBinder onBind(Intent oIntent)
    {
        return moServiceBinder;
    }
    
    public void onCreate() 
    {
        try
        {
            Log.i(TAG + cPblFun.GetCurrentDateTime(true), "onCreate");
            super.onCreate();
            // The logging thread is started once per service creation; if starting it throws, the
            // error is only logged and the service keeps running without it.
            this.StartThread();
        }
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
    }
    
    public void onStart(Intent oIntent,int intStartID)
    {    	
        try
        {
            Log.i(TAG + cPblFun.GetCurrentDateTime(true), "onStart");
            super.onStart(oIntent, intStartID);    
        }
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
    }
    
    public void onDestroy() 
    {
        try
        {
        	super.onDestroy();
        	Log.i(TAG + cPblFun.GetCurrentDateTime(true), "onDestroy");
        	// The thread checks this flag only after its one-second sleep, so it may log once more
        	// after the service is destroyed.
        	this.mblnThreadDisable = true;
        	// release also stops a track that is still playing or paused.
        	if (null != this.moMediaPlayer) this.moMediaPlayer.release();
        }
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
    }
    
    /**************获取播放状态********************************/
    public int GetPlayState() 
    { 
        return this.mintPlayState;
    }

    /**************设置播放状态********************************/
    public void SetPlayState(int intPlayState) 
    {  	
        this.mintPlayState = intPlayState;
        Log.v(TAG + cPblFun.GetCurrentDateTime(true), "SetPlayState " + intPlayState);
        
        // The state is stored before the dispatch, so it records the request even when playback
        // fails, for example on a missing file. Any value other than PLAY or PAUSE, STOP included,
        // goes to StopMusic.
        switch (intPlayState)
        {
        case cConst.MEDIA_STATUS_PLAY : 
        	{
        		this.PlayMusic(this.mstrFilePath);
        		break;
        	}
        case cConst.MEDIA_STATUS_PAUSE : 
    	{
    		this.PauseMusic();
    		break;
    	}
        default : 
    	{
    		this.StopMusic();
    		break;
    	}
        }

    }

    /**************获取播放模式********************************/
    public int GetPlayMode()
    {
        return this.mintPlayMode;
    }

    /**************设置播放模式********************************/
    public void SetPlayMode(int intPlayMode)
    {
        this.mintPlayMode = intPlayMode;
    }
    
    /**************获取音乐文件路径******************************/
    public String GetFilePath() 
    {
        return this.mstrFilePath; 
    }
    
    /**************设置音乐文件路径******************************/
    public void SetFilePath(String strPath)
    { 
        this.mstrFilePath = strPath;
    }
    
    /**************播放音乐的函数*******************************/
    private boolean PlayMusic(String strPath)
    {
        boolean blnSuccess = false;
        
        try
        {
            // The player is created on the first play and then reused for every later track.
            if (null == this.moMediaPlayer) this.moMediaPlayer = new MediaPlayer();
            
            // mstrFilePath must be set before PLAY is requested. A path that does not exist is
            // only logged, returns false and leaves the player as it was.
            File oDir = new File(strPath);
            
            if (!oDir.exists())
            {
            	Log.e(TAG + cPblFun.GetCurrentDateTime(true), strPath + "不存在");
            	blnSuccess = false;
            }
            else
            {
            	Log.v(TAG + cPblFun.GetCurrentDateTime(true), strPath + " 存在");
            	// reset returns the player to the idle state that setDataSource needs, whether it
            	// was playing, paused or finished before.
            	this.moMediaPlayer.reset();
            	this.moMediaPlayer.setDataSource(strPath); //本地
            	// prepare is synchronous, so a caller that requests PLAY waits on its own thread
            	// until the file is loaded.
            	this.moMediaPlayer.prepare();
            	this.moMediaPlayer.start();
            	Log.v(TAG + cPblFun.GetCurrentDateTime(true), "PlayMusic  ok ");
            	
            	this.moMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
                {
                    public void onCompletion(MediaPlayer oMediaPlayer)
                    {
                    }
                }); 
            	
            	blnSuccess = true;
                Log.v(TAG + cPblFun.GetCurrentDateTime(true), cPblFun.GetCurrentDateTime(true) + ",Play state: successfully play the music.wow");
            }
        }
        catch (IOException oEx)
        {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
        
        return blnSuccess;
    }
    
    /**************暂停音乐的函数*******************************/
    private boolean PauseMusic()
    {
        boolean blnSuccess = false;
        
        try
        {
            if (null == this.moMediaPlayer) return blnSuccess;
            
            // A player that is not playing, whether paused already or never started, is left alone
            // and false is returned, though the log line is still written.
            if (this.moMediaPlayer.isPlaying())
            {
                this.moMediaPlayer.pause();
                blnSuccess = true;
            }
            Log.v(TAG + cPblFun.GetCurrentDateTime(true), cPblFun.GetCurrentDateTime(true) + ",Play state: pause ");
        
        }
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
       
        return blnSuccess;
    }
    
    
    /**************停止音乐的函数*******************************/
    private boolean StopMusic()
    {
        boolean blnSuccess = false;
        
        try
        {
            if (null == this.moMediaPlayer) return blnSuccess;
            
            // Only a playing player is reset. A paused one keeps its track, so STOP after PAUSE
            // leaves it paused and returns false.
            if (this.moMediaPlayer.isPlaying())
            {
                // reset is used instead of stop, so the track is unloaded and the next PLAY loads
                // it again through PlayMusic.
                this.moMediaPlayer.reset();
                blnSuccess = true;
            }
            Log.v(TAG + cPblFun.GetCurrentDateTime(true), cPblFun.GetCurrentDateTime(true) + ",Play state: stop ");
            
        } 
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
        
        return blnSuccess;
    }
    
    /**************用于测试服务正常运行时的线程函数************************************/
    private void StartThread()
    {
        try 
        {
        	new Thread(new Runnable() 
            { 
                public void run() 
                { 
                	// mblnThreadDisable is volatile, so this loop sees the write that onDestroy
                	// makes on the main thread.
                	while (!mblnThreadDisable)
                	{
                        try
                        {
                        	// Each pass sleeps for one second, then logs the play state and
                        	// whether a player exists. An interrupt is only logged, and the loop
                        	// goes on.
                        	Thread.sleep(1000);
                        }
                        catch (InterruptedException oEx)
                        {
                        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
                        }
                        	
                		String strMediaPlayerStatus = null;
                		if (null == moMediaPlayer)
                		{
                			strMediaPlayerStatus = "null";
                		}
                		else
                		{
                			strMediaPlayerStatus = "ok";
                		}
                		Log.v(TAG + cPblFun.GetCurrentDateTime(true), cPblFun.GetCurrentDateTime(true) + ", PlayState is " + mintPlayState+",moMediaPlayer " + strMediaPlayerStatus);
                	}
                } 
            }).start();
        }
        catch (Exception oEx)
        {
        	Log.e(TAG + cPblFun.GetCurrentDateTime(true), oEx.getMessage());
        }
    }
    
    /**
     * Hands clients the service's controls. Each method reads or writes the outer service's
     * fields, so whatever is set here is what the service and its logging thread see.
     */
    public class ServiceBinder extends Binder implements MediaCtrlInterface
    {
		public int GetPlayState() 
		{
			return MediaCtrlService.this.mintPlayState;
		}
		
		public void SetPlayState(int intPlayState)
		{
			MediaCtrlService.this.mintPlayState = intPlayState;
	        Log.v(TAG + cPblFun.GetCurrentDateTime(true), "SetPlayState " + intPlayState);
	        
	        // Same dispatch as the service's own SetPlayState: PLAY plays mstrFilePath, PAUSE
	        // pauses, and every other value stops.
	        switch (intPlayState)
	        {
	        case cConst.MEDIA_STATUS_PLAY : 
	        	{
	        		MediaCtrlService.this.PlayMusic(MediaCtrlService.this.mstrFilePath);
	        		break;
	        	}
	        case cConst.MEDIA_STATUS_PAUSE : 
	    	{
	    		MediaCtrlService.this.PauseMusic();
	    		break;
	    	}
	        default : 
	    	{
	    		MediaCtrlService.this.StopMusic();
	    		break;
	    	}
	        }
		}
		
		public int GetPlayMode() 
		{
			return MediaCtrlService.this.mintPlayMode;
		}
		
		public void SetPlayMode(int intPlayMode)
		{
			MediaCtrlService.this.mintPlayMode = intPlayMode;
		}
		
		public String GetFilePath() 
		{
			return MediaCtrlService.this.mstrFilePath; 
		}
		
		public void SetFilePath(String strPath)           
		{
			// Only stores and logs the path; nothing plays until a PLAY state is set afterwards.
			MediaCtrlService.this.mstrFilePath = strPath;
	        Log.v(TAG + cPblFun.GetCurrentDateTime(true), "SetFilePath() File path has been set to :" + strPath);
	    }

    }
 
}
