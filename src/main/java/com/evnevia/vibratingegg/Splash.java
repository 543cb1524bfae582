/*
 * Shows a splash image chosen from the company ID and the device language, then opens MainActivity
 * after a short delay and closes itself. The image and the delay are picked once in onCreate. The
 * delayed start goes through a Handler that onDestroy empties, so a splash closed early never
 * opens the main screen.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.Locale;

/**
 * Description: Splash page
 */
public class Splash extends Activity {
	private static final String TAG = "(Mylog) Splash ";
	/**
	 * Delay in milliseconds used when cVariable.HolderSys.IsDebugMode is on;
	 * CONST_DELAY_MS_PUBLISH is used otherwise.
	 */
	private final int CONST_DELAY_MS_DEBUG = 500;
	private final int CONST_DELAY_MS_PUBLISH = 3000;
	private final Handler moHandler = new Handler();
	
	/** Called when the activity is first created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			
			Resources oRes = getApplicationContext().getResources();
			
			// Load splash pic
			ImageView oPic = (ImageView) findViewById(R.id.imgPic_splash);
			
			Drawable oDrawable = null;
			Locale oLocale = getResources().getConfiguration().locale;
			 
			// Only the language code is tested, so any Chinese locale, whatever its region, counts
			// as Chinese.
			boolean blnIsChinese = oLocale.getLanguage().endsWith("zh");
			
			// Each of the three named company IDs has its own image, and any other ID falls to the
			// final branch. Only the key company and the default branch vary by language, and the
			// key company also uses its English image whenever gblnNeedToAvoidSensitiveWords is
			// set.
			if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY){
				if (blnIsChinese && !cVariable.HolderSys.gblnNeedToAvoidSensitiveWords){
					oDrawable = oRes.getDrawable(R.drawable.splash_key);
				}else{
					oDrawable = oRes.getDrawable(R.drawable.splash_key_english);
				}
			}else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX){
				oDrawable = oRes.getDrawable(R.drawable.splash_elvarex);
			}else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI){
				oDrawable = oRes.getDrawable(R.drawable.splash_zini);
			}else{
				if (blnIsChinese){
					oDrawable = oRes.getDrawable(R.drawable.splash_evnevia);
				}else{
					oDrawable = oRes.getDrawable(R.drawable.splash_evnevia_english);
				}
			}
			
			oPic.setBackground(oDrawable);
			
			// 1000MS IS 1second
			boolean blnIsDebugMode = cVariable.HolderSys.IsDebugMode;
			int intDelay = 0;
			
			// For example, debug mode waits 500 ms and a published build waits 3000 ms before
			// opening the main screen.
			if (blnIsDebugMode){
				intDelay = CONST_DELAY_MS_DEBUG;
			}else{
				intDelay = CONST_DELAY_MS_PUBLISH;
			}
			
			// The Handler is bound to the main looper, so GoToMainPage runs on the UI thread after
			// the delay, unless the splash is destroyed first.
			moHandler.postDelayed(new Runnable() {    
		        public void run() {    
		        	GoToMainPage(); 
		        }    
		    }, intDelay);
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage());
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	} 

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message, including the delayed
		// GoToMainPage, so leaving the splash early does not launch MainActivity afterwards.
		moHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void GoToMainPage(){
		try{
			Intent oIntent = new Intent(Splash.this, MainActivity.class);
		    startActivity(oIntent);
		    // finish() after startActivity removes the splash from the back stack, so pressing
		    // back on the main screen does not return here.
		    finish();
		}catch(Exception ex){
			Log.e(TAG, ex.getMessage());
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
