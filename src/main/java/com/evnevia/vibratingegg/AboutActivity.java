/*
 * Shows an about screen whose layout is picked from cVariable.HolderSys.COMPANY_ID in onCreate,
 * then fills that layout through the matching InitCtrlsFor method. Each of those methods sets a
 * back image that finishes the activity and ends by calling ShowVersion, which repeats the same
 * COMPANY_ID dispatch to find the version and requirement text views in the layout already set.
 * Exceptions are caught per method, logged with a timestamp and shown as a short toast, so a
 * failure leaves the screen partly filled rather than closing it.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

public class AboutActivity extends Activity {
	/**
	 * Log tag prefix; every log call appends the current date-time from cPblFun to it.
	 */
	private static final String TAG = "(Mylog) AboutActivity ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Any value matching none of the three cases falls to the default layout and its LC
			// initialiser, which ShowVersion's final else branch mirrors.
			switch (cVariable.HolderSys.COMPANY_ID) {
				case cConst.COMPANY_ID_KEY:
					setContentView(R.layout.about_key);
					InitCtrlsForKEY();
					break;
				case cConst.COMPANY_ID_ELVAREX:
					setContentView(R.layout.about_elvarex);
					InitCtrlsForElvarex();
					break;
				case cConst.COMPANY_ID_ZINI:
					setContentView(R.layout.about_zini);
					InitCtrlsForZINI();
					break;
				default:
					setContentView(R.layout.about_lc);
					InitCtrlsForLC();
					break;
			}
		} catch (Exception e) {
			// A failure here, including one in super.onCreate, is only logged and toasted; the
			// activity stays open with whatever view was set.
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onCreate()" + e.getMessage());
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onDestroy()" + e.getMessage());
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void InitCtrlsForKEY() {
		try {
			// These ids belong to the about_key layout, so this method only works after onCreate
			// has set that layout; in another layout findViewById returns null and the listener
			// call throws into the catch below.
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_about_key);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}				
			});
			String strIntroduction = "";
			// The sensitive-words flag chooses between two string resources, both for the
			// introduction and for the weibo1 text.
			if (cVariable.HolderSys.gblnNeedToAvoidSensitiveWords)
				strIntroduction = getApplicationContext().getString(R.string.key_introduction_avoid_sensitive);
			else
				strIntroduction = getApplicationContext().getString(R.string.key_introduction);
			TextView otxtIntroduction = (TextView) findViewById(R.id.txtIntroduction_about_key);
			otxtIntroduction.setText(strIntroduction);
			
			String strWeibo1 = "";
			if (cVariable.HolderSys.gblnNeedToAvoidSensitiveWords)
				strWeibo1 = getApplicationContext().getString(R.string.key_weibo1_avoid_sensitive);
			else
				strWeibo1 = getApplicationContext().getString(R.string.key_weibo1);
			TextView otxtWeibo1 = (TextView) findViewById(R.id.txtWeibo1_about_key);
			otxtWeibo1.setText(strWeibo1);
			// ShowVersion has its own try/catch, so a failure there is reported under
			// ShowVersion() and does not reach this method's catch.
			ShowVersion();

		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrlsForKEY()" + e.getMessage());
			Toast.makeText(getApplicationContext(), " InitCtrlsForKEY()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void InitCtrlsForElvarex() {
		try {
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_about_elvarex);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}				
			});
			ShowVersion();

		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrlsForElvarex()" + e.getMessage());
			Toast.makeText(getApplicationContext(), " InitCtrlsForElvarex()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void InitCtrlsForZINI() {
		try {
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_about_zini);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}				
			});
			ShowVersion();

		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrlsForZINI()" + e.getMessage());
			Toast.makeText(getApplicationContext(), " InitCtrlsForZINI()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void ShowVersion() {
		try {
			TextView otxtVersion = null;
			TextView otxtSysRequirement = null;
			// This chain must stay in step with the switch in onCreate: ids from a layout that was
			// not set give null views, and setText then throws.
			if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY) {
				otxtVersion = (TextView) findViewById(R.id.txtVersion_about_key);
				otxtSysRequirement = (TextView) findViewById(R.id.txtSysRequirement_about_key);
			} else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX) {
				otxtVersion = (TextView) findViewById(R.id.txtVersion_about_elvarex);
				otxtSysRequirement = (TextView) findViewById(R.id.txtSysRequirement_about_elvarex);
			} else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI) {
				otxtVersion = (TextView) findViewById(R.id.txtVersion_about_zini);
				otxtSysRequirement = (TextView) findViewById(R.id.txtSysRequirement_about_zini);
			} else {
				otxtVersion = (TextView) findViewById(R.id.txtVersion_about_lc);
				otxtSysRequirement = (TextView) findViewById(R.id.txtSysRequirement_about_lc);
			}
			// Built from the version label resource, a literal V, the version name read for
			// cSysFun.GetPackageName(), two spaces and UpdatedDate; with version name 1.2 the text
			// is the label followed by V1.2, two spaces and the date.
			String strVersionInfo = getApplicationContext().getString(R.string.version_with_colon) 
					+ "V" + cPblFun.getVersionName(getApplicationContext(), cSysFun.GetPackageName()) 
					+ "  " + cVariable.HolderSys.UpdatedDate;
			otxtVersion.setText(strVersionInfo);
			String strSysRequirement = getApplicationContext().getString(R.string.sys_requirement);
			otxtSysRequirement.setText(strSysRequirement);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " ShowVersion()" + e.getMessage());
			Toast.makeText(getApplicationContext(), " ShowVersion()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void InitCtrlsForLC() {
		try {
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_about_lc);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}				
			});
			TextView otxtWebsite1 = (TextView) findViewById(R.id.txtWebsite1_about_lc);
			// Both website texts are set to white at run time, overriding any colour the layout
			// gives them.
			otxtWebsite1.setTextColor(Color.WHITE);
			TextView otxtWebsite2 = (TextView) findViewById(R.id.txtWebsite2_about_lc);
			otxtWebsite2.setTextColor(Color.WHITE);
			ShowVersion();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrlsForLC()" + e.getMessage());
			Toast.makeText(getApplicationContext(), " InitCtrlsForLC()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
