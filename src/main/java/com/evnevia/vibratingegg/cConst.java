/*
 * Holds the app's shared compile-time constants: bundle and intent key strings, enumerations
 * written as int or byte codes, bounds for frequency, motor strength, volume and temperature,
 * timer delays in milliseconds, database table and column names, colors, and package and company
 * identifiers. The class has no methods and no mutable state, and every member is public static
 * final. Because primitive and String constants are inlined where they are used, changing a value
 * only reaches code that is recompiled against it.
 */
package com.evnevia.vibratingegg;

import android.annotation.SuppressLint;

public class cConst {
	//-----------------------------------------------------------------------------
	public static final int INVALID_ID = -1;

	/**
	 * Both patterns use HH, so hours run 00 to 23 and there is no AM/PM marker. Fields go from
	 * largest to smallest and are zero-padded, so text in either format sorts chronologically as a
	 * plain string.
	 */
	public static final String DATETIME_FORMAT_HH_MM        = "yyyy-MM-dd HH:mm";
	public static final String DATETIME_FORMAT_HH_MM_SS     = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Each key's value is its own name, so two keys collide only if they share a name.
	 */
	public static final String KEY_TIME_POINT_ID = "KEY_TIME_POINT_ID";
	public static final String KEY_ICON = "KEY_ICON";
	public static final String KEY_POSITION = "KEY_POSITION";
	public static final String KEY_TOTAL_LOG = "KEY_TOTAL_LOG";
	public static final String KEY_DATE_TIME = "KEY_DATE_TIME";
	public static final String KEY_DEGREE_C = "KEY_DEGREE_C";
	public static final String KEY_MINS_DIFFERENCE = "KEY_MINS_DIFFERENCE";
	public static final String KEY_HOUR_MINUTE = "KEY_HOUR_MINUTE";

	public static final String KEY_TEXT = "KEY_TEXT";
	public static final String KEY_FLAG_OF_CHECK = "KEY_FLAG_OF_CHECK";
	public static final String KEY_TEXT_OF_MEDIA_NAME = "KEY_TEXT_OF_MEDIA_NAME";
	public static final String KEY_MEDIA_NAME = "KEY_MEDIA_NAME";
	public static final String KEY_MEDIA_ID = "KEY_MEDIA_ID";
	public static final String KEY_MEDIA_PATH = "KEY_MEDIA_PATH";
	public static final String KEY_MEDIA_DURATION_MS = "KEY_MEDIA_DURATION_MS";
	public static final String KEY_MEDIA_ALBUM_ID = "KEY_MEDIA_ALBUM_ID";
	public static final String KEY_MEDIA_TYPE     = "KEY_MEDIA_TYPE";
	public static final String KEY_MEDIA_IS_OGG     = "KEY_MEDIA_IS_OGG";
	public static final String KEY_TEXT_OF_MEDIA_DURATION = "KEY_TEXT_OF_MEDIA_DURATION";
	public static final String KEY_MEDIA_CHECKBOX = "KEY_MEDIA_CHECKBOX";
	public static final String KEY_MEDIA_DURATION = "KEY_MEDIA_DURATION";
	public static final String INTENT_EXTRA_MEDIA_CURRENT_PLAYING_PST_MS = "INTENT_EXTRA_MEDIA_CURRENT_PLAYING_PST_MS";
	public static final String INTENT_EXTRA_MEDIA_CURRENT_INDEX = "INTENT_EXTRA_MEDIA_CURRENT_INDEX";
	public static final String INTENT_EXTRA_INDEX = "INTENT_EXTRA_INDEX";

	/**
	 * Media kind codes, video 0 and audio 1.
	 */
	public static final int    MEDIA_TYPE_VIDEO   = 0;
	public static final int    MEDIA_TYPE_AUDIO   = 1;

	public static final int CHART_VIEW_PORT_SIZE = 50;
	public static final int CHART_NUM_OF_HOURIZON_TOTAL_LABLES = 6;


	/**
	 * Origin codes use each value from 0 to 13 exactly once. SHAKE is 12 although it is declared
	 * between TEL (7) and TEMPERATURE (8), so a new origin should take 14 rather than follow the
	 * declaration order.
	 */
	public static final byte FROM_WHERE_DEFAULT              = 0;
	public static final byte FROM_WHERE_MAIN_PAGE            = 1;
	public static final byte FROM_WHERE_FREQ_CTRL            = 2;
	public static final byte FROM_WHERE_MEDIA                = 3;	
	public static final byte FROM_WHERE_MEDIA_LIB            = 4;	
	public static final byte FROM_WHERE_MEDIA_REMOVE         = 5;
	public static final byte FROM_WHERE_TOUCH                = 6;
	public static final byte FROM_WHERE_TEL                  = 7;
	public static final byte FROM_WHERE_SHAKE                = 12;
	public static final byte FROM_WHERE_TEMPERATURE          = 8;
	public static final byte FROM_WHERE_TEMPERATURE_LOG      = 9;
	public static final byte FROM_WHERE_TEMPERATURE_LOG_DELETE      = 10;
	public static final byte FROM_WHERE_TEMPERATURE_CHART    = 11;
	public static final byte FROM_WHERE_VOICE                = 13;
	
	/**
	 * Add, edit and delete codes start at 1, so 0 is not one of them.
	 */
	public static final byte FLAG_ADD    = 1;
	public static final byte FLAG_EDIT   = 2;
	public static final byte FLAG_DELETE = 3;

	/**
	 * Checkbox states stored as a byte, 0 off and 1 on.
	 */
	public static final byte UNCHECKED = 0;
	public static final byte CHECKED   = 1;	

	/**
	 * 1 * 60000 ms is one minute.
	 */
	public static final int    MEDIA_MIN_DURATION_MS = 1 * 60000;
	
	public static final int TEXT_SIZE = 20;
	public static final String TAB = "  ";
	public static final String SPACE = " ";
	public static final String COLON = ":";

	public static final String BACK_SLASH         = "/";

	/**
	 * Volume spans 0 to 7 inclusive, eight steps, the same span as MOTOR_STRENGTH_MIN to
	 * MOTOR_STRENGTH_MAX.
	 */
	public static final int VOL_MIN      = 0;
	public static final int VOL_MAX      = 7;

	/**
	 * After LEVEL0, levels 1 to 6 climb by 300 each, from 100 up to 1600.
	 */
	public static final int MOTOR_POWER_LEVEL0 = 19;
	public static final int MOTOR_POWER_LEVEL1 = 100;
	public static final int MOTOR_POWER_LEVEL2 = 400;
	public static final int MOTOR_POWER_LEVEL3 = 700;
	public static final int MOTOR_POWER_LEVEL4 = 1000;
	public static final int MOTOR_POWER_LEVEL5 = 1300;
	public static final int MOTOR_POWER_LEVEL6 = 1600;
	
	/**
	 * Inclusive temperature bounds, giving 26 whole values from 20 to 45.
	 */
	public static final int    TEMPERATURE_MIN = 20;
	public static final int    TEMPERATURE_MAX = 45;

	/**
	 * ARGB color ints with alpha FF, so both are fully opaque. The hex literals fit in 32 bits, so
	 * they are valid ints even though their values are negative.
	 */
	public static final int COLOR_DARK_PINK = 0xFFDE00B5;
	public static final int COLOR_LIGHT_PINK = 0xFFC7ABBA;

	/**
	 * The single quotes are part of each string, so a caller that adds its own quotes would double
	 * them.
	 */
	public static final String COLOR_FOR_FAILURE_INFO = "'#F700CA'";
	public static final String COLOR_FOR_FAILURE_INFO_LIGHT_PINK = "'#F99DE7'";
	
	/**
	 * Player state codes 0 to 2.
	 */
	public static final int MEDIA_STATUS_STOP        = 0;
	public static final int MEDIA_STATUS_PLAY        = 1;
	public static final int MEDIA_STATUS_PAUSE       = 2;

	/**
	 * Play order codes 0 to 2.
	 */
	public static final int PLAY_MODE_ORDER       = 0;
	public static final int PLAY_MODE_REPEAT_ONCE = 1;
	public static final int PLAY_MODE_SHUFFLE     = 2;	

	/**
	 * Frequency runs 1 to 7, and FREQ_INVALID (0) sits just below that range. Strength runs 0 to
	 * 7, and MOTOR_STRENGTH_INVALID (100) lies outside it while still fitting in a byte, whose
	 * maximum is 127.
	 */
	public static final byte FREQ_MIN                      = 1;
	public static final byte FREQ_MAX                      = 7;
	public static final byte FREQ_INVALID                  = 0;
	public static final byte MOTOR_STRENGTH_MIN            = 0;
	public static final byte MOTOR_STRENGTH_MAX            = 7;
	public static final byte MOTOR_STRENGTH_INVALID        = 100;
	public static final byte FIXED_STRENGTH_NO_FOR_FREQ_CTRL  = 4;
	public static final byte FREQ_NO_FOR_LINE_G1           = 3;
	public static final byte FREQ_NO_FOR_LINE_G2           = 88;
	/**
	 * For strengths 1 to 6 the acceleration is 2.8 times the strength, so strength 4 gives 11.2.
	 * Strength 0 uses 0.1 rather than zero.
	 */
	public static final float ACCELERATION_FOR_STRENGTH_0  = 0.1f;
	public static final float ACCELERATION_FOR_STRENGTH_1  = 2.8f;
	public static final float ACCELERATION_FOR_STRENGTH_2  = 5.6f;
	public static final float ACCELERATION_FOR_STRENGTH_3  = 8.4f;
	public static final float ACCELERATION_FOR_STRENGTH_4  = 11.2f;
	public static final float ACCELERATION_FOR_STRENGTH_5  = 14f;
	public static final float ACCELERATION_FOR_STRENGTH_6  = 16.8f;	
	/**
	 * Stopping uses strength 0, the same value as MOTOR_STRENGTH_MIN.
	 */
	public static final byte MOTOR_STRENGTH_NO_FOR_STOPPING   = 0;

	/**
	 * All delays are in milliseconds. The normal temperature read interval of 60000 is one minute,
	 * and the fast one of 2000 is 2 seconds, thirty times shorter.
	 */
	public static final int DELAY_MS_FOR_LISTEN_PLAY_STATE = 1000;
	public static final int DELAY_MS_FOR_UPDATE_PLAY_PROGRESS_BAR = 1000;
	public static final int DELAY_MS_FOR_AUDIO_ANALYZING = 300;
	public static final int DELAY_MS_FOR_TOUCH_COUNTER = 1000;	
	public static final int DELAY_MS_FOR_BLE_SENDING   = 500;
	public static final int DELAY_MS_FOR_SHAKE        = 1000;
	public static final int DELAY_MS_FOR_READING_TEMPERATURE     = 60000;
	public static final int DELAY_MS_FOR_READING_TEMPERATURE_FAST     = 2000;
	/**
	 * Byte cap of 3 on send attempts.
	 */
	public static final byte MAX_TIMES_TO_SEND                 = 3;

	
	/**
	 * Button ids run without gaps from 0 to 10, so they can index an 11-element array directly.
	 */
	public static final int BUTTON_ID_FREQ                 = 0;
	public static final int BUTTON_ID_MEDIA                = 1;
	public static final int BUTTON_ID_TOUCH                = 2;
	public static final int BUTTON_ID_SHAKE                = 3;
	public static final int BUTTON_ID_TEL                  = 4;
	public static final int BUTTON_ID_TEMP                 = 5;
	public static final int BUTTON_ID_ABOUT                = 6;
	public static final int BUTTON_ID_HEART_RATE           = 7;
	public static final int BUTTON_ID_HEALTH_CARE          = 8;
	public static final int BUTTON_ID_DISCOVERY            = 9;
	public static final int BUTTON_ID_VOICE                = 10;

	/**
	 * Action strings equal their own names, like the keys above.
	 */
	public static final String ACTION_RECORDING            = "ACTION_RECORDING";
	public static final String ACTION_PARA_FREQ            = "ACTION_PARA_FREQ";
	public static final String ACTION_VOICE_CALL           = "ACTION_VOICE_CALL";	
	public static final String ACTION_PARA_AUDIO_CONFIG    = "ACTION_PARA_AUDIO_CONFIG";

	public static final byte AUDIO_SOURCE_FOR_MEDIA          = 1;//MediaRecorder.AudioSource.MIC
	public static final byte AUDIO_SOURCE_FOR_VOICE_CALL     = 4;//MediaRecorder.AudioSource.VOICE_CALL

	/**
	 * 20 * 60 = 1200, measured in seconds, unlike the DELAY_MS_ constants. Multiply by 1000 before
	 * comparing it with them.
	 */
	public static final int TIMEOUT_FOR_TEMPERATURE_DETECTION_IN_SECONDES = 20 * 60;//20 Minutes.

	/**
	 * These numbers match the SIM_STATE_ constants of Android's TelephonyManager from UNKNOWN (0)
	 * to READY (5), so platform values can be compared with them directly.
	 */
	public static final int SIM_STATE_UNKNOWN         = 0; 
	public static final int SIM_STATE_ABSENT          = 1; 
	public static final int SIM_STATE_PIN_REQUIRED    = 2; 
	public static final int SIM_STATE_PUK_REQUIRED    = 3; 
	public static final int SIM_STATE_NETWORK_LOCKED  = 4; 
	public static final int SIM_STATE_READY           = 5;
	
	public static final int STREAM_DTMF_VOL = 80;
	
	public static final String TABLE_TEMPERATURE_DETECTION_ENABLED       = "TemperatureDetectionEnabled";	
	public static final String FIELD_TEMPERATURE_DETECTION_ENABLED       = "TemperatureDetectionEnabled";	
	public static final String FIELD_TEMPERATURE_TIMEPOINTID             = "TimepointID";
	/**
	 * Column and table names here are the names stored in existing databases, so changing any of
	 * these strings stops old data from being read. TABLE_ and FIELD_TEMPERATURE_DETECTION_ENABLED
	 * share one string.
	 */
	public static final String FIELD_TEMPERATURE_VALUE_C                 = "TemperatuerInC";	
	public static final String FIELD_TEMPERATURE_DATETIME                = "Datetime";

	/**
	 * Duration and DurationInMS are separate columns, so writing one does not update the other.
	 */
	public static final String FIELD_MEDIA_ID                 = "MediaID";	
	public static final String FIELD_MEDIA_NAME               = "MediaName";	
	public static final String FIELD_MEDIA_TYPE               = "MediaType";	
	public static final String FIELD_MEDIA_DURATION           = "Duration";	
	public static final String FIELD_MEDIA_DURATION_MS        = "DurationInMS";	
	public static final String FIELD_MEDIA_ALBUM_ID           = "AlbumID";
	public static final String FIELD_MEDIA_PATH               = "Path";

	/**
	 * Table names, like the column names, must match what stored databases already contain.
	 */
	public static final String TABLE_PLAY_LIST                = "Playlist";
	public static final String TABLE_DEVICE_TYPE_DEF          = "DeviceTypeDef";
	public static final String TABLE_TEMPERATURE_START_TIMEPOINT     = "TemperatureStartTimepoint";	
	public static final String TABLE_TEMPERATURE_LOG                 = "TemperatureLog";	

	public static final String PERCENTAGE = "%";
	public static final String UNIT_OF_TEMPERATURE                = "\u2103";

	public static final String DEVICE_NAME_VIBRATING_EGG     = "V. EGG";
	public static final String DEVICE_NAME_MASTURBATION_CUP   = "M. CUP";
	public static final String DEVICE_NAME_CHEST_PAD        = "CHEST PAD";
	public static final String DEVICE_NAME_UNDERWARE_PAD      = "UW. PAD";

	
	public static final String INTENT_EXTRA_TEL_INCOMING_NUM = "INTENT_EXTRA_TEL_INCOMING_NUM";
	
	public static final String DEVELOPER = "Example Devworks";
	public static final String OWNER = "";
	/**
	 * Lowercase and without a leading dot, so a file's extension must be lowercased and stripped
	 * of its dot before it is compared with this.
	 */
	public static final String EXT_OGG_LOWER_LETTERS = "ogg";
	
	/**
	 * Layout ids run from 0 to 3.
	 */
	public static final int LAYOUT_ID_ORIGINAL = 0;
	public static final int LAYOUT_ID_5IN1 = 1;
	public static final int LAYOUT_ID_7IN1 = 2;
	public static final int LAYOUT_ID_ELVAREX = 3;
	
	/**
	 * The last three names are joined from two literals. Concatenating literals is still a
	 * constant expression, so each value is identical to a single literal and can appear in a
	 * switch.
	 */
	public static final String PACKAGE_NAME_EVNEVIA = "com.evnevia.vibratingegg_bt40";
	public static final String PACKAGE_NAME_KEY = "com.key." + "vibratingegg_bt40";
	public static final String PACKAGE_NAME_ELVAREX = "com.elvarex." + "mysecretlover";	
	public static final String PACKAGE_NAME_ZINI = "com.zini." + "healthcare_bt40";	
	
	/**
	 * Company ids start at 1, so 0 matches none of them.
	 */
	public static final int COMPANY_ID_EVNEVIA = 1;
	public static final int COMPANY_ID_KEY = 2;
	public static final int COMPANY_ID_ELVAREX = 3;	
	public static final int COMPANY_ID_ZINI = 4;	
	
	/**
	 * Fixed tag text for log output.
	 */
	public static final String MY_LOG = "(Mylog)";	
	
	/**
	 * Key whose value is its own name, like the other keys.
	 */
	public static final String OP_TYPE = "OP_TYPE";	
	
	/**
	 * The annotation silences Android Lint's SdCardPath warning about a hard-coded data path. The
	 * trailing slash lets a package name be appended directly, as in INTERNAL_DATA_PATH +
	 * PACKAGE_NAME_EVNEVIA.
	 */
	@SuppressLint("SdCardPath")
	public static final String INTERNAL_DATA_PATH       = "/data/data/";
}
