/*
 * Turns taps on a cartoon image into BLE motor strength commands and matching cartoon animations.
 * onTouch adds one to a shared static count for each finger that lands. A worker thread started in
 * onResume samples that count after each sleep of cConst.DELAY_MS_FOR_TOUCH_COUNTER ms, maps it to
 * a strength, resets it and posts the strength to MyHandler on the UI thread. The handler tries to
 * put the device into touch mode by sending the line frequency, sends the motor strength (delayed
 * while the mode is not entered), then shows the cartoon for that strength. onDestroy stops the
 * worker, drops queued messages and runnables, and sends the stopping strength.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.lang.ref.WeakReference;

/**
 * Implements OnTouchListener so that InitCtrls can register this activity directly as the touch
 * listener of the cartoon image.
 */
public class TouchActivity extends Activity implements View.OnTouchListener  {
	
	private static final String TAG = "(Mylog) TouchActivity ";
	
	/**
	 * Duration in ms of every fade, rotate, scale and translate animation played on the cartoon by
	 * the animation methods below.
	 */
	private static final int CONST_DURATION_MS = 120;               
	/**
	 * With a value of 3, a drop to strength 0 is sent only on the third zero sample in a row (see
	 * TouchCounter.run).
	 */
	private static final int CONST_MAX_TIMES_FOR_DELAY_IF_STRENGTH_0 = 3;   //threshold for mintTimesForDelayIfStrength0
	/**
	 * Message.what code that the worker sends and MyHandler.handleMessage matches; the handler
	 * ignores any other code.
	 */
	private static final int CONST_TOUCH_COUNTER = 1;
	
	/**
	 * onTouch increments this on the UI thread, and the TouchCounter worker reads it and resets it
	 * to 0 on each tick. It therefore holds the taps since the last tick, which is one counter
	 * delay rather than exactly a second. Because it is static it outlives the instance, and
	 * InitCtrls resets it.
	 */
	private static int mintTouchCountPerSecond = 0;
	/**
	 * Counts consecutive zero samples while the last sent strength is not 0. It is reset whenever
	 * a nonzero strength is sent or the zero itself is finally sent.
	 */
	private static int mintTimesForDelayIfStrength0 = 0;
	
	/**
	 * Static, so every instance of this activity shares the flag; Register and Unregister are the
	 * only code that changes it.
	 */
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;  //to indicate if BBRGattUpdateReceiver is registered or not
    /**
     * The worker sets this true at the start of its run method, and EndThread sets it false; the
     * loop exits the next time it reads false.
     */
    private static boolean mbnThreadIsRunning = false;                   //to indicate if moThreadTouchCounter is running or not
	/**
	 * The last strength the worker actually posted to the handler, used to suppress repeated zero
	 * samples. onCreate does not reset it, so a new instance starts from the previous instance's
	 * value.
	 */
	private static byte mbyteLastStrengthNo = cConst.MOTOR_STRENGTH_INVALID;
	
	/**
	 * Null until the first onResume starts the worker, and null again after EndThread;
	 * StartThreadForTouchCounter relies on null to avoid starting a second worker.
	 */
	private Thread moThreadTouchCounter = null;
	/**
	 * Created during field setup on the UI thread, so handleMessage runs there and may touch
	 * views. The delayed frequency and strength commands go through it too, so onDestroy drops
	 * them with the queued counts.
	 */
	MyHandler moHandlerTouchCounter = new MyHandler(this);
	
	/**
	 * InitCtrls binds these from whichever layout the company id selects; they stay null if
	 * InitCtrls throws before reaching them.
	 */
	private ImageView mimgTemperature;
	private TextView mtxtTemperature;
	private ImageView mimgBluetooth;
	private TextView mtxtSpaceOfTemp;
	private TextView mtxtEnterMode;
	private ImageView mimgCartoon;
	
	//lower bounds of touch count per second for each motor strength
	private static byte mbyteCountForStrength1 = 1;
	/**
	 * Each bound must be larger than the one before, because GetMotorStrength tests them in order.
	 * Strength s covers counts from bound s up to one below bound s+1, so 3 taps in a tick give
	 * strength 3 and 12 taps give 7.
	 */
	private static byte mbyteCountForStrength2 = 2;
	private static byte mbyteCountForStrength3 = 3;
	private static byte mbyteCountForStrength4 = 4;
	private static byte mbyteCountForStrength5 = 5;
	private static byte mbyteCountForStrength6 = 6;
	private static byte mbyteCountForStrength7 = 7;
	
	/**
	 * Registers only when the BLE service exists, because the intent filter comes from that
	 * service, and only once while the flag is set. If the service is null, nothing is registered
	 * and CheckIfEnteredTouchMode later reports the registration failure.
	 */
	private void RegisterBBRGattUpdateReceiver() {
		try {
			if(cVariable.gsBLEService != null && mblnRegisteredBBRGattUpdateReceiver == false)
			{
				//Set the flag as true when register BBRGattUpdateReceiver and unregister BBRGattUpdateReceiver at onDestroy
				registerReceiver(BBRGattUpdateReceiver, 
				cVariable.gsBLEService.GetGattUpdateIntentFilter());	
				// Set only after registerReceiver returns, so a registration that throws leaves
				// the flag false.
				mblnRegisteredBBRGattUpdateReceiver = true;
			}		
		} catch (Exception e) {
			// Failures are logged and shown as a short toast instead of propagating; almost every
			// method in this class follows the same pattern.
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"RegisterBBRGattUpdateReceiver()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"RegisterBBRGattUpdateReceiver()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}
	}
	/**
	 * Unregistering a receiver that was never registered throws, so the flag guards the call.
	 * Clearing the flag afterwards lets a later RegisterBBRGattUpdateReceiver register again.
	 */
	private void UnregisterBBRGattUpdateReceiver() {
		try {
			if(mblnRegisteredBBRGattUpdateReceiver) {
				//Must: unregister
				unregisterReceiver(BBRGattUpdateReceiver);	
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"UnregisterBBRGattUpdateReceiver()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"UnregisterBBRGattUpdateReceiver()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}
	}
	
	/**
	 * Called on the main thread for each broadcast that matches the service's GATT filter. It
	 * passes the screen's Bluetooth, temperature and mode views to BluetoothCtrl, with the last
	 * three view arguments null.
	 */
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	try {
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), intent, cConst.FROM_WHERE_TOUCH, 
						mimgBluetooth, mimgTemperature, mtxtTemperature, 
						mtxtEnterMode, null, null, null);
			} catch (Exception e) {
				Log.e(TAG + cPblFun.GetCurrentDateTime(true),
						"BBRGattUpdateReceiver()" + e.getMessage());
				Toast.makeText(getApplicationContext(),TAG + cPblFun.GetCurrentDateTime(true) + " "+
						"BBRGattUpdateReceiver()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();	
			}					
        }
    };   	

	/**
	 * Resets the touch-mode holder before binding views, so the first onResume sees the mode as
	 * not entered and tries to enter it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);		
            
			//initialize holder of touch mode
			cVariable.HolderTouch.EnteredMode = false;
			cVariable.HolderTouch.CurFreqNo = cConst.FREQ_INVALID;
			cVariable.HolderTouch.CurStrengthNo = cConst.MOTOR_STRENGTH_INVALID;
			InitCtrls();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " onCreate() ",
				e.getMessage());
			Toast.makeText(getApplicationContext()
					, " onCreate() "+ e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}		
	}
	/********************************************************************************
	* Method:	TryToEnterTouchMode
	* Description:   
		try to enter touch mode: enter mode flag is false && 
		current freq of touch is not freq of line
		
		Firstly, go to freq of line if not in it;
		Secondly, if requested, resend freq of line twice with a delay of 500ms each,
				as long as touch mode is still not entered
	* Return:   void
	********************************************************************************/
	private void TryToEnterTouchMode(boolean blnNeedToResend) {
		// Returns at once when the mode is already entered or the touch frequency already equals
		// the line frequency, which keeps it cheap to call on every counter tick from MyHandler.
		try {
			if(cVariable.HolderTouch.EnteredMode == false 
			   && cVariable.HolderTouch.CurFreqNo != cVariable.gbyteFreqNoOfLine) {
				// The first send happens immediately. Any resends go through
				// moHandlerTouchCounter, so onDestroy can cancel them with the other queued work.
				BluetoothCtrl.FreqCtrl(getApplicationContext(), 
					cVariable.gbyteFreqNoOfLine, false /*NeedToCheckMode*/);		
				if(blnNeedToResend)	{
					// Each later resend reads EnteredMode again when it runs, so resending stops
					// as soon as the holder records the mode as entered.
					if(cVariable.HolderTouch.EnteredMode == false) {
						moHandlerTouchCounter.postDelayed(new Runnable() { 
				            public void run() { 
								BluetoothCtrl.FreqCtrl(getApplicationContext(), 
											cVariable.gbyteFreqNoOfLine, false /*NeedToCheckMode*/);
								if(cVariable.HolderTouch.EnteredMode == false) {
									moHandlerTouchCounter.postDelayed(new Runnable() { 
							            public void run() { 
											BluetoothCtrl.FreqCtrl(getApplicationContext(), 
														cVariable.gbyteFreqNoOfLine, false /*NeedToCheckMode*/);
									}}, cConst.DELAY_MS_FOR_BLE_SENDING); 		
								}					
		        		}}, cConst.DELAY_MS_FOR_BLE_SENDING); 				
					}					
				}
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " TryToEnterTouchMode()",
					e.getMessage());
			Toast.makeText(getApplicationContext(),"TryToEnterTouchMode()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}			
	}
	
	@Override	
	protected void onResume() {
		try {
			super.onResume();
			
			// Must come before CheckIfEnteredTouchMode, because that check reports failure while
			// the registration flag is still false.
			RegisterBBRGattUpdateReceiver();
			
			BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), 
					mimgBluetooth, false, cConst.FROM_WHERE_TOUCH);
			
			// When the line frequency number is 0 or below, ReadDeviceType is requested; the entry
			// attempt below still uses whatever value is present at this moment.
			if(cVariable.gbyteFreqNoOfLine <= 0) {
				BluetoothCtrl.ReadDeviceType();		
			}
						
			// Tries to enter only when the check returns false. The check itself has already
			// written either the failure reason or the "trying" message into mtxtEnterMode.
			if(CheckIfEnteredTouchMode() == false) {		
				TryToEnterTouchMode(false /*blnNeedToResend*/);
			}
						
			BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), 
        		cConst.FROM_WHERE_TOUCH, 
        		mimgTemperature, 
        		mtxtTemperature, 
        		true  /*NeedToEnterTemperatureMode*/,
        		cVariable.HolderTemperature.TemperatureReading, 
        		mtxtSpaceOfTemp);				
			
			// Starts the worker only if no reference is held; once started, only EndThread in
			// onDestroy stops it.
			StartThreadForTouchCounter();
			
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"onResume()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}		
	}
	
	/********************************************************************************
	* Method:	ShowModeFailureInfo
	* Description:   
		show mode failure info
		
		
	* Return:   void
	********************************************************************************/
	private void ShowModeFailureInfo(String strReason) {
		try {
			// Wraps the localized failure text and the reason in a font span of the failure
			// colour; cPblFun.HtmlOutput then writes it to mtxtEnterMode. The reason is appended
			// directly after the "reason" label, with no separator added here.
			String strMsg = "<font color=" + cConst.COLOR_FOR_FAILURE_INFO_LIGHT_PINK + ">";
			strMsg += this.getApplicationContext().getResources().
					getString(R.string.touch_failed_to_enter_touch_mode) + " ";
				
			strMsg += this.getApplicationContext().getResources().
					getString(R.string.reason) + strReason;
			
			strMsg = strMsg + "</font>";
			
			cPblFun.HtmlOutput(mtxtEnterMode,strMsg);				
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"ShowMode()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"ShowMode()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}	
	}
	

	/********************************************************************************
	* Method:	CheckIfEnteredTouchMode
	* Description: check if entered touch mode
		  		      
	* Return:   the result of entered touch mode
	********************************************************************************/
	private boolean CheckIfEnteredTouchMode() {
		// Stays false unless the holder reports the mode as entered. It is also false when any
		// step throws, because the catch falls through to the final return.
		boolean blnEnteredTouchMode = false;
		String strReason = null;
		try {

			// Checks run in this order: BLE support, Bluetooth state with the mode check, then
			// receiver registration. The first check that fails shows its reason and returns
			// false, so the later checks are skipped.
			if(cVariable.gblnIsSupportedBLE == false) {
				strReason = this.getApplicationContext().getResources().
						getString(R.string.ble_not_supported_brief);
				ShowModeFailureInfo(strReason);		       
				blnEnteredTouchMode = false;
				return blnEnteredTouchMode;
			}

			if(BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true 
				/*NeedToCheckMode*/) == false) {
				strReason= this.getApplicationContext().getResources().
						getString(R.string.ble_status_not_ready);
				ShowModeFailureInfo(strReason);		       
				blnEnteredTouchMode = false;
				return blnEnteredTouchMode;
			}
	       
       	    if(mblnRegisteredBBRGattUpdateReceiver == false) {
       	    	strReason = this.getApplicationContext().getResources().
						getString(R.string.tel_fail_to_register_bbr);
				ShowModeFailureInfo(strReason);		       
				blnEnteredTouchMode = false;  
				return blnEnteredTouchMode;
       	    }
			
			// All preconditions hold. Report entered if the holder says so; otherwise show the
			// trying message, which onResume follows with TryToEnterTouchMode.
			if(cVariable.HolderTouch.EnteredMode == true) {
				blnEnteredTouchMode = true;
			} else {
				String strMsg = "<font color=" + cConst.COLOR_LIGHT_PINK + ">";
				strMsg += this.getApplicationContext().getResources().
						getString(R.string.touch_trying_to_enter_touch_mode);
				strMsg = strMsg + "</font>";
				cPblFun.HtmlOutput(mtxtEnterMode,strMsg);		
				blnEnteredTouchMode = false;
			}	
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"CheckIfEnterTouchMode()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"CheckIfEnterTouchMode()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}
		return blnEnteredTouchMode;
	};
	
	private void StartThreadForTouchCounter() {
		try {
			// The null check stops repeated onResume calls from starting a second worker while a
			// reference is still held.
			if(moThreadTouchCounter == null) {
				moThreadTouchCounter = new Thread(new TouchCounter());
				moThreadTouchCounter.start();
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".StartThreadForTouchCounter()",
					e.getMessage());
			Toast.makeText(getApplicationContext(),"StartThreadForTouchCounter()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}	
	}

	private void EndThread() {
		try {
            // Clearing the flag first stops the loop even if the worker is not sleeping when the
            // interrupt arrives. The interrupt wakes a sleeping worker, so it exits without
            // waiting out the full delay.
            mbnThreadIsRunning = false;           
            if(moThreadTouchCounter != null) {
            	if (!moThreadTouchCounter.isInterrupted()) {               
            		moThreadTouchCounter.interrupt();       
	             }				
	             // Dropping the reference lets a later StartThreadForTouchCounter create a fresh
	             // worker.
	             moThreadTouchCounter = null;
            }    
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " EndThread()",
					e.getMessage());
			Toast.makeText(getApplicationContext(),"EndThread()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}	
	}
 
	/**
	 * The worker is stopped before the handler queue is cleared, and the stopping strength is sent
	 * after both. super.onDestroy runs first, before any of this cleanup.
	 */
	protected void onDestroy() {
		try {
			super.onDestroy();
			
			EndThread();
			
			// Counts still queued and delayed commands would reach the motor after the stop below.
			moHandlerTouchCounter.removeCallbacksAndMessages(null);
			
			UnregisterBBRGattUpdateReceiver();
			
			BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, 
		   			false /*NeedToCheckMode*/);//stop motor
			cVariable.HolderTouch.EnteredMode = false;
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " onDestroy()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, " onDestroy()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}
	
	/**
	 * Clears the current image first. COMPANY_ID 3 selects the elvarex set, 2 the cartoon_no set,
	 * and any other value the my_cartoon set. Strengths outside 0..7 fall back to picture 0.
	 * Returns null if loading throws.
	 */
	private  Drawable GetDrawablePic(int intStrengthNo) {
    	Drawable oDrawable = null;
    	try {
    		// Because the image is cleared first, a caller that then sets a null result after a
    		// failed load leaves the view empty rather than showing the old picture.
    		mimgCartoon.setImageDrawable(null);
        	// The outer switch picks the picture number and the inner switch picks the set by
        	// cVariable.HolderSys.COMPANY_ID; the outer default branch repeats case 0.
        	switch(intStrengthNo) {
    		case 0:
    			switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no0);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no0_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no0);
	        		break;
	        	}
    			break;
			case 1:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no1);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no1_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no1);
	        		break;
	        	}
				break;
			case 2:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no2);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no2_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no2);
	        		break;
	        	}
				break;
			case 3:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no3);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no3_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no3);
	        		break;
	        	}
				break;
			case 4:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no4);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no4_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no4);
	        		break;
	        	}
				break;
			case 5:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no5);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no5_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no5);
	        		break;
	        	}
				break;
			case 6:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no6);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no6_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no6);
	        		break;
	        	}
				break;
			case 7:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no7);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no7_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no7);
	        		break;
	        	}
				break;
			default:
				switch(cVariable.HolderSys.COMPANY_ID) {
	        	case cConst.COMPANY_ID_KEY:
	        		oDrawable = getApplicationContext().getResources().
    				getDrawable(R.drawable.cartoon_no0);
	        		break;
	        	case cConst.COMPANY_ID_ELVAREX:
	        		oDrawable = getApplicationContext().getResources().
        				getDrawable(R.drawable.my_cartoon_no0_elvarex);
	        		break;
	        	default:
	        		oDrawable = getApplicationContext().getResources().
	    				getDrawable(R.drawable.my_cartoon_no0);
	        		break;
	        	}
				break;    		
        	}
    	} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " GetDrawablePic()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, " GetDrawablePic()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
    	return oDrawable;
    }
	
	/**
	 * Fades the cartoon from opaque to transparent over 120 ms and then shows picture 0. The
	 * drawable is swapped right after the animation starts, so the fade plays on the new picture.
	 * Without fillAfter, the view returns to full opacity when the run ends.
	 */
	public   void Alpha()  {
		try {
			// Passing true makes the set's children share the set's interpolator; every animation
			// method below builds its set the same way.
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	        AlphaAnimation   oAlphaAnimation   =   new   AlphaAnimation(1.0f,   0.0f);    
	        oAlphaAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oAlphaAnimation);       
	               
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = GetDrawablePic(0);
	        mimgCartoon.setImageDrawable(oDrawable);           
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " Alpha()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, " Alpha()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}   

	public   void RotataFromLeft()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	        // Spins one full turn in 120 ms around a pivot one parent width to the right of the
	        // view's top-left corner, because RELATIVE_TO_PARENT values are fractions of the
	        // parent's size. The view is left showing picture 1.
	        RotateAnimation   oRotateAnimation   =   new   RotateAnimation(0, 360,
	        	Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);       
	        oRotateAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oRotateAnimation);      
	        
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = GetDrawablePic(1);
	        mimgCartoon.setImageDrawable(oDrawable);                
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "RotataFromLeft()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "RotataFromLeft()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}
	
	public   void RotataFromRight()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	        // Spins one full turn in 120 ms around a pivot one parent height below the view's
	        // top-left corner. The view is left showing picture 2.
	        RotateAnimation   oRotateAnimation   =   new   RotateAnimation(0, 360, 
	        	Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);       
	        oRotateAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oRotateAnimation);       
	        
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = GetDrawablePic(2);
	        mimgCartoon.setImageDrawable(oDrawable);              
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "RotataFromRight()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "RotataFromRight()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}
	
	public void Scale()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);  
	 		  
	        // Shrinks the view from full size to one tenth on both axes around its own centre (0.5
	        // of its width and height). The view is left showing picture 7.
	        ScaleAnimation   oScaleAnimatioin   =   new   ScaleAnimation(1f,   0.1f,   1f,   0.1f, 
	         	Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        
	        oScaleAnimatioin.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oScaleAnimatioin);   
	       
	        mimgCartoon.startAnimation(oScaleAnimatioin);
	        Drawable oDrawable = GetDrawablePic(7);
	        mimgCartoon.setImageDrawable(oDrawable);                  
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "Scale()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "Scale()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}			
	}
	
	public void Alpha_TranslateToLeftBottom()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);     
	     
	        AlphaAnimation   oAlphaAnimation   =   new   AlphaAnimation(1.0f,   0.0f);
	        oAlphaAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oAlphaAnimation);        
	        
	        // Slides the view one of its own widths to the left and one of its own heights down
	        // while it fades, both over 120 ms. The view is left showing picture 3.
	        TranslateAnimation   oTranslateAnimation   =   new   TranslateAnimation( 
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   -1.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f, 
	        		Animation.RELATIVE_TO_SELF,   1.0f);
	        
	        oTranslateAnimation.setDuration(CONST_DURATION_MS);
	        oAnimationSet.addAnimation(oTranslateAnimation);  
	        
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = getApplicationContext().getResources().
					getDrawable(R.drawable.cartoon_no3);
	        oDrawable = GetDrawablePic(3);
	        mimgCartoon.setImageDrawable(oDrawable);                
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "Alpha_TranslateToLeftBottom()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "Alpha_TranslateToLeftBottom()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}
	
	
	public void Alpha_TranslateToRightBottom()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	         
	        AlphaAnimation   oAlphaAnimation   =   new   AlphaAnimation(1.0f,   0.0f);
	        oAlphaAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oAlphaAnimation);       
	       
	        // Slides the view one of its own widths to the right and one of its own heights down
	        // while it fades. In this method, picture 4 is set before the animation starts.
	        TranslateAnimation   oTranslateAnimation   =   new   TranslateAnimation( 
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   1.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f, 
	        		Animation.RELATIVE_TO_SELF,   1.0f);
	      
	        oTranslateAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oTranslateAnimation);       
	       
	        Drawable oDrawable = GetDrawablePic(4);
	        mimgCartoon.setImageDrawable(oDrawable);   
	        mimgCartoon.startAnimation(oAnimationSet);                  
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "Alpha_TranslateToRightBottom()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "Alpha_TranslateToRightBottom()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}	
	}
		

	public void Alpha_TranslateToTop()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	         
	        AlphaAnimation   oAlphaAnimation   =   new   AlphaAnimation(1.0f,   0.0f);
	        oAlphaAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oAlphaAnimation);       
	       
	        // Only the y offset changes: the view slides up by its own height while it fades, and
	        // is left showing picture 5.
	        TranslateAnimation   oTranslateAnimationTransition   =   new   TranslateAnimation( 
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f, 
	        		Animation.RELATIVE_TO_SELF,   -1.0f);
	        
	        oTranslateAnimationTransition.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oTranslateAnimationTransition);       
	          
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = GetDrawablePic(5);
	        mimgCartoon.setImageDrawable(oDrawable);                  
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "Alpha_TranslateToTop()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "Alpha_TranslateToTop()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}
	}
	
	
	public void Alpha_TranslateToBottom()       
	{
		try {
			AnimationSet   oAnimationSet   =   new   AnimationSet(true);       
	         
	        AlphaAnimation   oAlphaAnimation   =   new   AlphaAnimation(1.0f,   0.0f);
	        oAlphaAnimation.setDuration(CONST_DURATION_MS);     
	        oAnimationSet.addAnimation(oAlphaAnimation);       
	        
	        // The view slides down by its own height while it fades, and is left showing picture
	        // 6.
	        TranslateAnimation   oTranslateAnimation   =   new   TranslateAnimation( 
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f,   
	        		Animation.RELATIVE_TO_SELF,   0.0f, 
	        		Animation.RELATIVE_TO_SELF,   1.0f);
	        
	        oTranslateAnimation.setDuration(CONST_DURATION_MS);       
	        oAnimationSet.addAnimation(oTranslateAnimation);       
	         
	        mimgCartoon.startAnimation(oAnimationSet);
	        Drawable oDrawable = GetDrawablePic(6);
	        mimgCartoon.setImageDrawable(oDrawable);                  
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "Alpha_TranslateToBottom()",
					e.getMessage());
			Toast.makeText(getApplicationContext()
					, "Alpha_TranslateToBottom()" + e.getMessage()		
			, Toast.LENGTH_SHORT).show();		
		}	
	}	
	
	/**
	 * Chooses one of two layouts by company id and binds the same set of views from it; only the
	 * COMPANY_ID_ELVAREX layout adds a logo that opens AboutActivity. The receiver, the handler
	 * and onResume all use these views, so they must be bound here first.
	 */
	private void InitCtrls() {
		// Reset before the try block, so a fresh screen starts counting from 0 even if binding
		// fails.
		mintTouchCountPerSecond = 0;
		try {
			ImageView imgGoback = null;
			switch(cVariable.HolderSys.COMPANY_ID) {
        	case cConst.COMPANY_ID_ELVAREX:
        		setContentView(R.layout.touch_elvarex);		
				
				mtxtTemperature = (TextView) findViewById(R.id.txtTemp_touch_elvarex);
				mtxtSpaceOfTemp = (TextView) findViewById(R.id.txtSpaceOfTemp_touch_elvarex);
				mimgTemperature = (ImageView) findViewById(R.id.imgTemp_touch_elvarex);
				mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_touch_elvarex);
				imgGoback = (ImageView) findViewById(R.id.imgGoback_touch_elvarex);
				mtxtEnterMode = (TextView) findViewById(R.id.txtEnterMode_touch_elvarex);
				// Cleared so the mode line stays empty until CheckIfEnteredTouchMode or a failure
				// writes to it.
				mtxtEnterMode.setText("");
				mimgCartoon = (ImageView) findViewById(R.id.imgCartoon_touch_elvarex);	
				ImageView oimgLogo = (ImageView) findViewById(R.id.imgLogoTop_touch_elvarex);
				oimgLogo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent oIntent = new Intent(TouchActivity.this,AboutActivity.class);
						TouchActivity.this.startActivity(oIntent);				  
					}
				});
        		break;
        	default:
            	setContentView(R.layout.touch);		
    			mtxtTemperature = (TextView) findViewById(R.id.txtTemp_touch);
    			mtxtSpaceOfTemp = (TextView) findViewById(R.id.txtSpaceOfTemp_touch);
    			mimgTemperature = (ImageView) findViewById(R.id.imgTemp_touch);
    			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_touch);
    			imgGoback = (ImageView) findViewById(R.id.imgGoback_touch);
    			mintTouchCountPerSecond= 0;
    			mtxtEnterMode = (TextView) findViewById(R.id.txtEnterMode_touch);
    			mtxtEnterMode.setText("");
	            mimgCartoon = (ImageView) findViewById(R.id.imgCartoon_touch);	
        		break;		
        	}			
        		
	        mimgTemperature.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  Intent oIntent = new Intent(TouchActivity.this,TemperatureActivity.class);
	        	  TouchActivity.this.startActivity(oIntent);				  
	    		}
	        });
		
	        mimgBluetooth.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
		        // Opens the BLE screen only when BluetoothCtrl reports BLE support with the
		        // availability check; otherwise the click does nothing here.
		        if(BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true 
		        	/*NeedToCheckAvailable*/) == true) {		
		            Intent intent =  new Intent(TouchActivity.this, 
					BluetoothBLEActivity.class);       
		            TouchActivity.this.startActivity(intent);    	
		        };
	          }
	        });
	        
	        imgGoback.setOnClickListener(new View.OnClickListener() {
	          @Override
	          public void onClick(View v) {
	        	  finish();   				  
	    		}
	        });

            // Starts on picture 0 and registers this activity as the cartoon's touch listener.
            // That image is the only view registered here, so only taps on it are counted.
            Drawable oDrawable = GetDrawablePic(0);
            mimgCartoon.setImageDrawable(oDrawable);
            mimgCartoon.setOnTouchListener(this);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					" InitCtrls()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					" InitCtrls()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// getActionMasked strips the pointer index, so a down event from a second finger
			// compares equal to ACTION_POINTER_DOWN.
			int intAction = MotionEventCompat.getActionMasked(event);           
			
	  		// Each finger that lands adds 1: the first finger arrives as ACTION_DOWN and any
	  		// further fingers as ACTION_POINTER_DOWN. Moves and lifts are ignored, so two fingers
	  		// tapping together add 2.
	  		switch(intAction) {	  		
			case MotionEvent.ACTION_DOWN:
				mintTouchCountPerSecond += 1;  //+1
				break;

			case MotionEvent.ACTION_POINTER_DOWN: 
				mintTouchCountPerSecond += 1;  //+1
				break;
			}			
					
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onTouch()"
					+ e.getMessage());
			Toast.makeText(getApplicationContext(), "onTouch()"
					+ e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Returns true even after a caught failure, which consumes the event so the view keeps
		// delivering the rest of the gesture, including later pointer downs.
		return true;
	}
	
	/********************************************************************************
	* Method:	ShowCartoon
	* Description:   Show cartoon according to current 'byteMotorStrength'		
	* Return:   void
	********************************************************************************/	
	private void ShowCartoon(byte byteMotorStrength) {
		try {
			
			// For COMPANY_ID_ELVAREX a still picture is shown for the strength. Other ids get an
			// animation that ends on the picture with the same number; for example, 3 plays
			// Alpha_TranslateToLeftBottom and leaves picture 3.
			if(cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX) {              //cartoon without animation for elvarex
				Drawable oDrawable = GetDrawablePic(byteMotorStrength);
		        mimgCartoon.setImageDrawable(oDrawable); 		
			} else { 										 //animated cartoon for other than elvarex
				switch(byteMotorStrength) {
				case 0:
					Alpha();
					break;
				case 1:
					RotataFromLeft();
					break;
				case 2:
					RotataFromRight();
					break;
				case 3:
					Alpha_TranslateToLeftBottom();
					break;
				case 4:
					Alpha_TranslateToRightBottom();
					break;
				case 5:
					Alpha_TranslateToTop();
					break;
				case 6:
					Alpha_TranslateToBottom();
					break;
				case 7:
					Scale();
					break;
				// Values outside 0..7, including the -1 that GetMotorStrength returns after a
				// failure, fall back to the fade to picture 0.
				default:
					Alpha();
					break;
				}				
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"ShowCartoon()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"ShowCartoon()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}
	}	
	
	/********************************************************************************
	* Method:	GetMotorStrength
	* Description:   according to 'touch count per second :TouchCount', get the suitable 
						motor strength
		TouchCount < N1, 		       motor strength = 0
		N1 <= TouchCount < N2,         motor strength = 1
		N2 <= TouchCount < N3,         motor strength = 2
		N3 <= TouchCount < N4,   	   motor strength = 3	
		N4 <= TouchCount < N5,   	   motor strength = 4		
		N5 <= TouchCount < N6,         motor strength = 5		
		N6 <= TouchCount < N7,         motor strength = 6		
		N7 <= TouchCount,          	   motor strength = 7		

	* Return:   the motor strength
	********************************************************************************/	
	private byte GetMotorStrength(int intCount) {
		// (byte)0xff is -1 as a signed byte, and it is returned only if the comparisons below
		// throw.
		byte byteMotorStrength = (byte)0xff;  //null value
		try {
			// Bounds are tested from the lowest up and the first match wins, so the >= halves
			// repeat what earlier branches already excluded. With the initial bounds 1..7, a count
			// n from 0 to 7 maps to n. Passing an existing strength back in therefore returns it
			// unchanged.
			if(intCount < mbyteCountForStrength1) byteMotorStrength = (byte)0;			
			else if(intCount < mbyteCountForStrength2 && intCount >= mbyteCountForStrength1)
				byteMotorStrength  = (byte)1;
			else if(intCount < mbyteCountForStrength3 && intCount >= mbyteCountForStrength2)
				byteMotorStrength  = (byte)2;
			else if(intCount < mbyteCountForStrength4 && intCount >= mbyteCountForStrength3)
				byteMotorStrength  = (byte)3;
			else if(intCount < mbyteCountForStrength5 && intCount >= mbyteCountForStrength4)
				byteMotorStrength  = (byte)4;
			else if(intCount < mbyteCountForStrength6 && intCount >= mbyteCountForStrength5)
				byteMotorStrength  = (byte)5;				
			else if(intCount < mbyteCountForStrength7 && intCount >= mbyteCountForStrength6)
				byteMotorStrength = (byte)6;				
			else byteMotorStrength = (byte)7;			    														
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"GetMotorStrength()" + e.getMessage());
			Toast.makeText(getApplicationContext(),"GetMotorStrength()" + e.getMessage(),
				Toast.LENGTH_SHORT).show();	
		}
		return byteMotorStrength;
	}	
	
	/********************************************************************************
	* Method: static class MyHandler   for handleMessage for moHandlerTouchCounter	
	* Return:void			
	********************************************************************************/	
	static class MyHandler extends Handler {
	    /**
	     * A weak reference, so pending messages do not keep a destroyed activity reachable; get()
	     * returns null once the activity has been collected.
	     */
	    WeakReference<TouchActivity> mWeakActivity;
	 
	    MyHandler(TouchActivity oActivity) {
	    	mWeakActivity = new WeakReference<TouchActivity>(oActivity);
	    }		
	    @Override
	    public void handleMessage(Message oMsg) {
	    	// If the activity has been collected, oTheActivity is null. A later call through it
	    	// then throws, and the catch below only logs.
	    	TouchActivity oTheActivity = mWeakActivity.get();
	    	try {
				switch(oMsg.what) {
				case CONST_TOUCH_COUNTER:
					
					//Firstly, try to make sure touch mode is entered
				 	if(BluetoothCtrl.BluetoothIsOK(oTheActivity, false) == true) {
			    		oTheActivity.TryToEnterTouchMode(false /*NeedToResend*/);
			    	}	
					
					//Secondly, set motor strength for new motor strength	
					int intCountPerSecond = oMsg.arg1;
					byte byteStrength = oTheActivity.GetMotorStrength(intCountPerSecond);
					// The converted strength goes to the motor, while the cartoon below uses the
					// unconverted byteStrength.
					byte byteNewStrength = (byte)cSysFun.GetMotorStrengthForElvarex(byteStrength, false);
					Log.i(TAG, "touch/new motor strength:" + byteNewStrength);

					//if touch mode is not entered yet, send freq of line first and
					//delay the motor strength command by 500ms
					if(!cVariable.HolderTouch.EnteredMode){
						BluetoothCtrl.FreqCtrl(oTheActivity, cVariable.gbyteFreqNoOfLine, 
								false /*Need To Check Mode*/);						
						// Captures oTheActivity and byteNewStrength, which must stay effectively
						// final for the Runnable. Posted on this handler, so onDestroy drops it.
						postDelayed(new Runnable() { 
				            public void run() { 
				            	BluetoothCtrl.MotorStrengthCtrl(oTheActivity, byteNewStrength, false /*NeedToCheckMode*/);
				        }}, cConst.DELAY_MS_FOR_BLE_SENDING); 
					} else {
						// Mode already entered: the strength is sent at once, with no frequency
						// send before it.
						BluetoothCtrl.MotorStrengthCtrl(oTheActivity, byteNewStrength, false /*NeedToCheckMode*/);
					}  
					
					//Thirdly, show cartoon after freq ctrl & motor strength ctrl
					oTheActivity.ShowCartoon(byteStrength);
					
					break;  
					
				default:
					break;
				}
		    } catch (Exception e) {
		        Log.e(TAG + cPblFun.GetCurrentDateTime(true)
		    			, " moHandlerTouchCounter.handleMessage()"
					+ e.getMessage());
			}	    	
	    }
	}
	
	/**
	 * A non-static inner class so it can read the outer counters and call GetMotorStrength. It
	 * runs on its own thread and only posts messages, leaving view and BLE work to MyHandler on
	 * the UI thread.
	 */
	class TouchCounter implements Runnable { 
		@Override
		public void run() {
			try {
				mbnThreadIsRunning = true;
				byte byteStrength;
				Message oMsg;				
				while (mbnThreadIsRunning) {   
					// Samples the taps gathered since the previous reset at the end of the last
					// pass.
					byteStrength= GetMotorStrength(mintTouchCountPerSecond);
	            	oMsg = new Message();
		            oMsg.what = CONST_TOUCH_COUNTER;
		            oMsg.arg1 = byteStrength;//arg1: strength,arg2:NULL						
					// Zero, or the -1 failure value, takes the debounce path. For example, after
					// strength 4 the samples 0, 0, 0 send nothing, nothing, then 0. Further zeros
					// send nothing, because the last sent strength is already 0.
					if(byteStrength <=0) {
						//strength 0 is only sent after it was sampled several times in a row
						if(mbyteLastStrengthNo != byteStrength) {
							mintTimesForDelayIfStrength0++;
							if(mintTimesForDelayIfStrength0 >=CONST_MAX_TIMES_FOR_DELAY_IF_STRENGTH_0) {
								moHandlerTouchCounter.sendMessage(oMsg);
								mintTimesForDelayIfStrength0 = 0;
								mbyteLastStrengthNo = byteStrength;
							}
						}
					} else {
						// Any nonzero strength is sent on every tick, even when it has not
						// changed, and it restarts the zero streak.
						mintTimesForDelayIfStrength0 = 0;
						moHandlerTouchCounter.sendMessage(oMsg);
						mbyteLastStrengthNo = byteStrength;								
					}									
					mintTouchCountPerSecond = 0;
					//Init this var for statistics of next second, Must after the previous statement
					
					try {
						// The sleep sets the tick length, so the sampled count means taps per
						// cConst.DELAY_MS_FOR_TOUCH_COUNTER ms.
						Thread.sleep(cConst.DELAY_MS_FOR_TOUCH_COUNTER);
					} catch (InterruptedException e) {
			            // Restores the interrupt flag that the exception cleared, then leaves the
			            // loop; this is how EndThread's interrupt ends a sleeping worker.
			            Thread.currentThread().interrupt();			
			            break;
					}						
	            }
	        } catch (Exception e) {
	            Log.e(TAG + cPblFun.GetCurrentDateTime(true)
	    			, " TouchCounter.run()"
					+ e.getMessage());
	            Toast.makeText(getApplicationContext(),
	    				" TouchCounter.run()" + e.getMessage(),Toast.LENGTH_SHORT).show();	
	        }
		}
	} 		
}
