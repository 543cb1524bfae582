package com.evnevia.vibratingegg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Global state kept in static fields, so values last for the whole process unless reassigned.
 */
public class cVariable 
{


	public static final	class	HolderSys //Holder for the system
	{
		public static final boolean IsDebugMode= false; //if true, means we are in debug mode; if false, means release
		public static boolean gblnHasTemperatureFun	= false; //if true, will show temperature detection function
		public static final boolean NeedReplaceDB= false; //if true, means always import backup db to device when enter bluetoothBLE page.
		
		public static final String UpdatedDate	= "2015/10/14";

		public static boolean BluetoothBLEActivityIsRunning = false; //when App is in BluetoothBLEActivity, this will be set true
		public static int LAYOUT_ID_USING = cConst.LAYOUT_ID_ELVAREX; //the layout in use
		/**
		 * 3 selects the branch taken in GetPackageName, GetCompanyName, both setBackground methods
		 * and GetMotorStrengthForElvarex. Only 2, 3 and 4 have their own branches.
		 */
		public static int COMPANY_ID = cConst.COMPANY_ID_ELVAREX; //selects the branding, see cSysFun.GetCompanyName()
		public static int gintCurDeviceType = 0; //the current device type
		public static int gintRecevedDeviceType = 0; //the received device type from device
		
		public static boolean gblnNeedToAvoidSensitiveWords = false; //the switch for avoiding sensitive words, if need to avoid, then this will be true.
	}
	
	public static boolean gblnIsSupportedBLE = false; //whether BLE is supported
	public static byte gbyteFreqNoOfLine = cConst.FREQ_NO_FOR_LINE_G1; //the current used frequency no. of line for sending command: Experience mode or Creative mode.
	
	public static class HolderTemperature {
		public static List<Map<String,Object>> arraylstTimepoints	= new ArrayList<Map<String,Object>>();
		/**
		 * When not -1, this indexes arraylstTimepoints, so it must stay below that list's size.
		 */
		public static int PositionOfTimepoints	= -1; //initial value is -1, represents no position selected; 0~n means the selected position 
		public static boolean NeedToRefreshLog	= false; //whether need to refresh the log in the temperature batch
		public static boolean IsInTemperaturePage	= false; //the bit to indicate whether in the temperature page.
		public static int Counter	= 0; //record the pass 1 seconds count
		/**
		 * -1 makes cSysFun.InsertNewTemperatureLog fetch an ID from GetNewTimePointID and store it
		 * here.
		 */
		public static int TimepointID	= cConst.INVALID_ID; //the current time point id
		public static String TemperatureReading	= ""; //record the temperature reading
		public static boolean IsOutOfRange	= false; //record whether the current temperature data is out of range,go for alert 
	}
	
	public static class HolderMedia {
		public static boolean EnteredMediaMode	= false;
		public static byte CurFreqNo	= cConst.FREQ_INVALID;
		/**
		 * 100 fits in a byte, which tops out at 127. The same limit holds for the shake and touch
		 * strengths.
		 */
		public static byte CurStrengthNo	= cConst.MOTOR_STRENGTH_INVALID;
		public static final byte[] arrayPlayMode = {cConst.PLAY_MODE_ORDER,cConst.PLAY_MODE_REPEAT_ONCE,cConst.PLAY_MODE_SHUFFLE}; //0-List cycle,1-Single cycle,2-Random
		/**
		 * Starts at list cycle, which is value 0.
		 */
		public static int CurPlayMode	= arrayPlayMode[0];
		public static List<Map<String,Object>> arraylstPlaylist	= new ArrayList<Map<String,Object>>();
		public static List<Map<String,Object>> arraylstMediaLib	= new ArrayList<Map<String,Object>>();
		public static int CurPlayState	= -1; //-1-initial value,1-playing,2-pause,0-stop,3-resume
		public static int CurIndex	= -1; //current playing item's index, -1 means initial value
		public static int CurMediaType	= -1; //here 0-video,1-audio, -1 means initial value
		public static int CurPlayingTimeMS	= 0; //current playing time in MS
		public static boolean NeedToRefreshPlaylist	= false; //need to refresh the playlist after insert,update,delete items.
		public static boolean NeedToSeekVideo	= false; //need to seek to start when auto play playlist in video tab.
		public static int TotalMediaLib;
		public static int TotalAudioLib;
		public static int TotalVideoLib;
		public static int TotalMediaPlaylist;
		public static int TotalAudioPlaylist;
		public static int TotalVideoPlaylist;
	}
	
	public static class HolderFreq {
		public static boolean EnterMode	= false;
		public static byte FreqNoGoingToSend= 0;
	}
	
	public static class HolderShake {
		public static boolean EnteredMode	= false;
		public static byte CurFreqNo	= cConst.FREQ_INVALID;
		public static byte CurStrengthNo	= cConst.MOTOR_STRENGTH_INVALID;
	}
	
	public static class HolderTouch {
		public static boolean EnteredMode	= false;
		public static byte CurFreqNo	= cConst.FREQ_INVALID;
		public static byte CurStrengthNo	= cConst.MOTOR_STRENGTH_INVALID;
	}
	
	public static class HolderVoice {
		public static boolean EnteredMode	= false;
	}
	
	public static class HolderTel {
		public static boolean SIMCardOK	= false;
		public static boolean EnteredMode	= false;
	}
	
	/**
	 * Starts null, so any use needs a null check until it is set.
	 */
	public static BluetoothBLEService gsBLEService	= null;
	public static AudioRecordAnalyzeInterface giAudioRecAnalyze	= null;
	public static TemperatureDetectionInterface giTempDetection	= null;
}
