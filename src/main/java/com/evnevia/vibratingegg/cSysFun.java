/*
 * Static helpers shared by the app's screens. They read cVariable.HolderSys.COMPANY_ID to pick the
 * package name, display name, background drawable and motor-strength remapping, and they wrap cDB
 * for the temperature feature. Temperature logging runs through GetNewTimePointID, which groups
 * readings into sessions by reusing the newest TimepointID until it goes stale.
 * InsertNewTemperatureLog then fills cVariable.HolderTemperature.TimepointID when needed and skips
 * a reading already stored for the same timestamp. GetMotorStrength turns a frequency into a 0-7
 * level that GetMotorStrengthForElvarex may coarsen further, and failures are logged under TAG
 * plus the current time and then yield the method's default result.
 */
package com.evnevia.vibratingegg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvarex.mysecretlover.R;

public class cSysFun {
	private static final String TAG = "(Mylog)cSysFun";
	
	/**
	 * Stores the flag as 1 or 0 and passes null as the where argument to cDB.UpdateData; returns
	 * false if that call reports failure or anything throws.
	 */
	static boolean UpdateTemperatureDetection(boolean blnEnabled){
		boolean blnSuccess = false;
		int intEnabled = (blnEnabled ? 1: 0);
		try {
			ContentValues oContentValues = new ContentValues();
			oContentValues.put(cConst.FIELD_TEMPERATURE_DETECTION_ENABLED, intEnabled);
			blnSuccess = cDB.UpdateData(cConst.TABLE_TEMPERATURE_DETECTION_ENABLED, oContentValues, null);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return blnSuccess;
	}
	
    static String GetPackageName() {
    	String strPackageName	= null;
		try {
			// Any COMPANY_ID not matched by the three checks falls through to the last branch, so
			// an unknown id still yields a package name.
			if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY) {
				strPackageName = cConst.PACKAGE_NAME_KEY;
			}else if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX) {
				strPackageName = cConst.PACKAGE_NAME_ELVAREX;
			} else if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI) {
				strPackageName = cConst.PACKAGE_NAME_ZINI;
			} else {
				strPackageName	= cConst.PACKAGE_NAME_EVNEVIA;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return strPackageName;
	}
	
	static String GetCompanyName(){
		String strCompanyName = null;
		try {
			// Same id checks and fallback order as GetPackageName, so the two methods should
			// change together.
			if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY) {
				strCompanyName = "KEY";
			}else if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX) {
				strCompanyName = "ELVAREX";
			} else if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI) {
				strCompanyName = "ZINI";
			} else {
				strCompanyName	= "EvneVia";
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return strCompanyName;
	}
	
	
	static int GetNewTimePointID()
	{
		int intNewTimepointID = cConst.INVALID_ID;
		try {
			//Notice: 读取TemperatureStartTimepoint表中的最大TimepointID值，然后与当前时间比较，如果超过了20分钟会自动生成一个新的TimepointID。
			//如果没有超过20分钟，则取当前的最大值作为当前的TimepointID返回
			
			//1. Get the max timepoint id value, and then compare with current time
			int intMaxID	= cDB.GetMaxIDFromDB(cConst.TABLE_TEMPERATURE_START_TIMEPOINT, cConst.FIELD_TEMPERATURE_TIMEPOINTID, null);
			String strDatetime	= null;
			String strTable = cConst.TABLE_TEMPERATURE_START_TIMEPOINT;
			String[] arraystrColumns = {cConst.FIELD_TEMPERATURE_DATETIME};
			String[] arraystrSelectionArgs = null;
			// Filters on the max ID found above and sorts newest first, so row 0 holds the latest
			// Datetime of the current session.
			String strSelection = "TimepointID=" + intMaxID;
			String strOrderBy = "Datetime DESC";
			String strGroupBy = null;
			String strHaving = null;
			Cursor oCursor = cDB.GetCnn().query(strTable, arraystrColumns, strSelection, arraystrSelectionArgs, strGroupBy, strHaving, strOrderBy, null);
			oCursor.moveToFirst();
			if (oCursor.getCount() > 0) {
				strDatetime	= oCursor.getString(0);
			}			
			oCursor.close();
			// When no row matched, the max value itself is inserted as a start-timepoint row and
			// returned, with no time check.
			if (oCursor.getCount() <= 0) 
			{
				intNewTimepointID	= intMaxID;
				ContentValues oContentValues = new ContentValues();
				oContentValues.put(cConst.FIELD_TEMPERATURE_TIMEPOINTID, intNewTimepointID);
				if (cDB.InsertData(cConst.TABLE_TEMPERATURE_START_TIMEPOINT, oContentValues)) {
					Log.i(TAG + cPblFun.GetCurrentDateTime(true), "successfully insert data in table TemperatureStartTimepoint,intNewTimepointID:" + intNewTimepointID);
				}
			} else {
				int intTimeIntervalInSeconds	= cPblFun.TimeIntervalCompareNowInSeconds(strDatetime);
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " GetNewTimePointID() ", "TimeIntervalInSeconds:" + intTimeIntervalInSeconds + " s");
				// Example: if the last start was 300 s ago and the timeout constant is larger, the
				// reading joins the existing session; otherwise a fresh ID from GetNewIDFromDB
				// starts a new one.
				if (intTimeIntervalInSeconds < cConst.TIMEOUT_FOR_TEMPERATURE_DETECTION_IN_SECONDES) { //20 minutes is 1200 seconds
					intNewTimepointID	= intMaxID;
				} else {
					int intNewID = cDB.GetNewIDFromDB(cConst.TABLE_TEMPERATURE_START_TIMEPOINT, cConst.FIELD_TEMPERATURE_TIMEPOINTID, null);
					ContentValues oContentValues = new ContentValues();
					oContentValues.put(cConst.FIELD_TEMPERATURE_TIMEPOINTID, intNewID);
					// If this insert fails, the result stays cConst.INVALID_ID, so a later
					// InsertNewTemperatureLog call given INVALID_ID will try again.
					if (cDB.InsertData(cConst.TABLE_TEMPERATURE_START_TIMEPOINT, oContentValues)) {
						intNewTimepointID	= intNewID;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return intNewTimepointID;
	}
	
	static boolean InsertNewTemperatureLog(int intTimepointID, float fltTemperature)
	{
		boolean blnResult	= true;
		boolean blnSuccess	= false;
		
		try {
			// An invalid ID starts or resumes a session and also stores it in
			// cVariable.HolderTemperature.TimepointID for later calls.
			if (intTimepointID == cConst.INVALID_ID) {
				cVariable.HolderTemperature.TimepointID	= cSysFun.GetNewTimePointID();
				intTimepointID = cVariable.HolderTemperature.TimepointID;
			}
			String strTableName = cConst.TABLE_TEMPERATURE_LOG;
			String strFiledName	= cConst.FIELD_TEMPERATURE_TIMEPOINTID;
			String strNowDatetime = cPblFun.GetCurrentDateTime(false);
			// Matches any log row of this session whose Datetime contains the current timestamp
			// string, so at most one reading is kept per distinct GetCurrentDateTime(false) value.
			String strWhere = " TimepointID=" + intTimepointID + " and Datetime like '%" + strNowDatetime + "%'";
			Log.i(TAG, "strWhere:" + strNowDatetime);
			boolean blnExistedData	= cDB.CheckIfExistDataFromDB(strTableName, strFiledName, strWhere);
			if (blnExistedData) {
				Log.i(TAG, "temperature data has already existed." + strNowDatetime);
				// A duplicate counts as success: true is returned and nothing is inserted.
				return blnResult;
			}			
			ContentValues oContentValues = new ContentValues();
			oContentValues.put(cConst.FIELD_TEMPERATURE_TIMEPOINTID, intTimepointID);
			oContentValues.put(cConst.FIELD_TEMPERATURE_VALUE_C, fltTemperature);
			blnSuccess = cDB.InsertData(cConst.TABLE_TEMPERATURE_LOG, oContentValues);
			Log.i(TAG + cPblFun.GetCurrentDateTime(true) + " InsertNewTemperatureLog()", "InsertData,blnSuccess is " + blnSuccess + "TimepointID:" + intTimepointID);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		// Reached after an insert or an exception; an exception leaves blnSuccess false.
		blnResult = blnSuccess;
		return blnResult;
	}
	
	/**
	 * Buckets a frequency into levels 0-7 using the cConst.MOTOR_POWER_LEVEL thresholds, each
	 * range including its upper bound, so the thresholds must ascend. Example: a frequency equal
	 * to MOTOR_POWER_LEVEL1 gives 1, one just above it gives 2, and anything above
	 * MOTOR_POWER_LEVEL6 gives 7.
	 */
	static int GetMotorStrength(int intFrequency)
	{
		int intMotorStrength = 0;
		if (intFrequency <= cConst.MOTOR_POWER_LEVEL0) {
			intMotorStrength	= 0;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL0 && intFrequency <= cConst.MOTOR_POWER_LEVEL1) {
			intMotorStrength	= 1;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL1 && intFrequency <= cConst.MOTOR_POWER_LEVEL2) {
			intMotorStrength	= 2;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL2 && intFrequency <=cConst.MOTOR_POWER_LEVEL3) {
			intMotorStrength	= 3;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL3 && intFrequency <= cConst.MOTOR_POWER_LEVEL4) {
			intMotorStrength	= 4;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL4 && intFrequency <= cConst.MOTOR_POWER_LEVEL5) {
			intMotorStrength	= 5;
		} else if (intFrequency > cConst.MOTOR_POWER_LEVEL5 && intFrequency <= cConst.MOTOR_POWER_LEVEL6) {
			intMotorStrength	= 6;
		} else {
			intMotorStrength	= 7;
		}
		return intMotorStrength;
	}
	
	/**
	 * Only the branding id named in the case gets its own drawable, and every other id gets
	 * bg_black. setBackgroundRelativeLayout repeats this choice for a RelativeLayout, so the two
	 * switches should change together.
	 */
	static void setBackground(Context oContext, LinearLayout oLinearLayout)
	{
		try {
			Drawable oDrawable	= null;
			switch (cVariable.HolderSys.COMPANY_ID) {
			case cConst.COMPANY_ID_ELVAREX:
				oDrawable	= oContext.getResources().getDrawable(R.drawable.bg_elvarex);
				break;
			default:
				oDrawable	= oContext.getResources().getDrawable(R.drawable.bg_black);
				break;
			}
			oLinearLayout.setBackground(oDrawable);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	static void setBackgroundRelativeLayout(Context oContext, RelativeLayout orltLayout)
	{
		try {
			Drawable oDrawable	= null;
			switch (cVariable.HolderSys.COMPANY_ID) {
			case cConst.COMPANY_ID_ELVAREX:
				oDrawable	= oContext.getResources().getDrawable(R.drawable.bg_elvarex);
				break;
			default:
				oDrawable	= oContext.getResources().getDrawable(R.drawable.bg_black);
				break;
			}
			orltLayout.setBackground(oDrawable);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	static String getVideoTitle(Context oContext,int intTotal)
	{
		String strTitle	= null;
		try {
			// Counts above 1 take the plural string; 0, 1 and negative counts take the singular.
			if (intTotal > 1) {
				strTitle	= oContext.getResources().getString(R.string.videos_with_colon);
			} else {
				strTitle	= oContext.getResources().getString(R.string.video_with_colon);
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return strTitle;
	}
	
	static String getSongTitle(Context oContext,int intTotal)
	{
		String strTitle	= null;
		try {
			// Same plural rule as getVideoTitle: only counts above 1 take the plural string.
			if (intTotal > 1) {
				strTitle	= oContext.getResources().getString(R.string.songs_with_colon);
			} else {
				strTitle	= oContext.getResources().getString(R.string.song_with_colon);
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
		return strTitle;
	}
	
	/**
	 * For voice, 0 and 1 pass through, 2-3 become 4, and 4 and up become 7. Otherwise, 0 stays 0,
	 * 1-2 become 1, 3-4 become 4, and 5 and up become 7. Example: strength 3 gives 4 either way,
	 * while 2 gives 4 for voice but 1 otherwise. A negative value passes through for voice but
	 * becomes 7 otherwise.
	 */
	static int GetMotorStrengthForElvarex(int intMotorStrength,boolean blnIsForVoice)
	{
		//Maps the motor strength (0-7) to a reduced set of levels when COMPANY_ID is 3
		int intNewStrength	= 0;
		
		if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX) {
			if (blnIsForVoice) {
				if (intMotorStrength <= 1) {
					intNewStrength	= intMotorStrength;
				} else if (intMotorStrength >= 2 && intMotorStrength <= 3) {
					intNewStrength	= 4;
				} else {
					intNewStrength	= 7;
				}	
			} else {
				if (intMotorStrength == 0) {
					intNewStrength	= 0;
				} else if (intMotorStrength >= 1 && intMotorStrength <= 2) {
					intNewStrength	= 1;
				} else if (intMotorStrength >= 3 && intMotorStrength <= 4) {
					intNewStrength	= 4;
				} else {
					intNewStrength	= 7;
				}
			}
		} else {
			// Every other branding id gets the strength unchanged.
			intNewStrength	= intMotorStrength;
		}
		
		return intNewStrength;
	}
}
