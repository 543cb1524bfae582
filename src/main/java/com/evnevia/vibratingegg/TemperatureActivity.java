/*
 * Shows a temperature screen whose toggle turns detection on or off and whose button shows the
 * current reading. onCreate builds the views and applies the stored detection state to the toggle.
 * onResume registers a broadcast receiver for GATT updates and refreshes the connection icon, and
 * onDestroy unregisters it. Each broadcast is handed to BluetoothCtrl together with the Bluetooth
 * icon and the reading button. Every toggle change goes through HandleToggleButton, which writes
 * the shared timepoint ID and detection flag and requests a reading when detection turns on.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvarex.mysecretlover.R;

/*
 * Description: Temperature reading
 */
public class TemperatureActivity extends Activity{
	private static final String TAG ="(Mylog)TemperatureActivity";

	/**
	 * One per instance, so each instance registers its own receiver and pairs that register with
	 * exactly one unregister.
	 */
	private boolean mblnRegisteredBBRGattUpdateReceiver = false;
	/**
	 * Static, so every instance shares it; onCreate sets it and the next onResume clears it.
	 */
	private static boolean mblnFirstTimeRun = false;
	private Button mbtnTemperatureReading = null;
	private TextView mtxtHint = null;
	private ImageView mimgBluetooth = null;
	private ToggleButton mtogglebtn = null;
	
	/**
	 * GattUpdateReceiver for BLE
	 */
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			// Delivered on the main thread because the receiver is registered without a handler,
			// so the views passed on may be touched; the nulls fill the slots for views this
			// screen does not have.
			try{
				Log.i(TAG, "");
				
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), oIntent, cConst.FROM_WHERE_TEMPERATURE, 
							mimgBluetooth, null, null, null, mbtnTemperatureReading, null, null);	
			}
			catch(Exception ex){
				String strError = ex.getMessage() + TAG + ".BBRGattUpdateReceiver()";
				Log.e(TAG, strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void RegisterBBRGattUpdateReceiver(){		
		try{
			// Registration waits until the BLE service exists; if the service is null now, a later
			// onResume tries again, and once registered the flag makes repeated resumes a no-op.
			if (cVariable.gsBLEService != null){
				if (mblnRegisteredBBRGattUpdateReceiver == false){
					registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
					mblnRegisteredBBRGattUpdateReceiver = true;
				}
			}
		}catch (Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " RegisterBBRGattUpdateReceiver() " + ex.getMessage());
			Toast.makeText(getApplicationContext(), " RegisterBBRGattUpdateReceiver() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void UnregisterBBRGattUpdateReceiver(){		
		try{
			// Guarded by the flag, since unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			if (mblnRegisteredBBRGattUpdateReceiver){
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		}catch (Exception ex){
			String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  try{
			  super.onCreate(savedInstanceState);
			  setContentView(R.layout.temperature);
						  
			  mblnFirstTimeRun = true;
			  // Stays true until onDestroy, so code reading this shared flag sees the screen as
			  // open even while it is paused.
			  cVariable.HolderTemperature.IsInTemperaturePage = true;
			  
			  InitCtrls();
			  
			  // Applies the initial state without a toast. It must run after InitCtrls so the
			  // views exist. A checked toggle was already applied by the listener in InitCtrls.
			  if (!mtogglebtn.isChecked())
				  HandleToggleButton(false);
		  }
		  catch (Exception ex){
			  Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onCreate() " + ex.getMessage());
			  Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		  }
	}
	
	private void UpdateUIForHint(){
		try{
			// Builds the hint as the status prefix followed by the enabled or disabled text, read
			// from the toggle's current state, so it must run after any change to the toggle.
			String strMsg = getApplicationContext().getResources().getString(R.string.status_with_colon);
			
			if (mtogglebtn.isChecked() == true){
				strMsg += getApplicationContext().getResources().getString(R.string.temp_enabled_detection);
			}
			else{ 
				strMsg += getApplicationContext().getResources().getString(R.string.temp_disabled_detection);
			}
			
			mtxtHint.setText(strMsg);
		}
		catch (Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " UpdateUIForHint() " + ex.getMessage());
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		try{
	    	super.onResume();
	        
	        // Called on every resume, but the flag inside allows a single registration;
	        // unregistering happens only in onDestroy, so the receiver keeps running while the
	        // screen is paused or stopped.
	        RegisterBBRGattUpdateReceiver();
	        
	        // Refreshes the Bluetooth icon each time the screen comes back, for example after
	        // returning from the BLE connection screen.
	        BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth,false, cConst.FROM_WHERE_TEMPERATURE);
			
			// Check Bluetooth
			BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true);
	        
	        if (mblnFirstTimeRun == true){
	        	mblnFirstTimeRun = false;
	        }
		}
		catch (Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		try{			
			UnregisterBBRGattUpdateReceiver();
			
			// Cleared before super.onDestroy, so the shared flag drops as the screen goes.
			cVariable.HolderTemperature.IsInTemperaturePage = false;
			
			super.onDestroy();
		}
		catch (Exception ex) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onDestroy() " + ex.getMessage());
			Toast.makeText(getApplicationContext(), " onDestroy() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * Bluetooth is checked without a message, and only to turn detection on: when the toggle is on
	 * and the check fails, the toggle is forced off (a change made inside the listener does not
	 * call it again). Turning it off needs no Bluetooth and always turns detection off below.
	 */
	private void HandleToggleButton(boolean blnNeedToShowMsg){
		// If the check fails while InitCtrls is restoring a stored on state, the toggle ends
		// unchecked without the off branch running; onCreate then sees it unchecked and applies
		// the off state itself.
		try{			
			// Check Bluetooth
			if (mtogglebtn.isChecked() && !BluetoothCtrl.BluetoothIsOK(getApplicationContext(), false)){
				// Set default
				mtogglebtn.setChecked(false);
			}else{
				Drawable oDrawableForOn = getApplicationContext().getResources().getDrawable(R.drawable.button_pink);
				Drawable oDrawableForOff = getApplicationContext().getResources().getDrawable(R.drawable.button_grey);
			    
			    String strMsg = "";
			    
				// On: a new timepoint ID is stored in the shared holder before the reading is
				// requested; the on text names the action that turns detection off.
				if(mtogglebtn.isChecked() == true){					
					cVariable.HolderTemperature.TimepointID = cSysFun.GetNewTimePointID();
					
					strMsg = getApplicationContext().getResources().getString(R.string.temp_enabled_detection);
					
					// Set button status
					mtogglebtn.setBackground(oDrawableForOn);
					mtogglebtn.setTextOn(getApplicationContext().getResources().getString(R.string.temp_button_disabled_detection));
					
					BluetoothCtrl.ReadTemperature();
				}else{
					// Reset temperature reading
					cVariable.HolderTemperature.TemperatureReading = "";
					mbtnTemperatureReading.setText(getApplicationContext().getString(R.string.unknown));
					
					// Off: the reading is cleared and shown as unknown, and the timepoint becomes
					// INVALID_ID.
					cVariable.HolderTemperature.TimepointID = cConst.INVALID_ID;
					
					strMsg = getApplicationContext().getResources().getString(R.string.temp_disabled_detection);
					
					// Set button status
					mtogglebtn.setBackground(oDrawableForOff);
					mtogglebtn.setTextOff(getApplicationContext().getResources().getString(R.string.temp_button_enabled_detection));
				}
				
				// Runs after the branch so the hint reflects the toggle's final state.
				UpdateUIForHint();
				
				
				// The toast appears only for changes coming through the listener; onCreate's
				// direct call passes false to stay silent.
				if (blnNeedToShowMsg){
					Toast.makeText(getApplicationContext(),strMsg, Toast.LENGTH_SHORT).show();
				}
				
				// When the detection object exists, it receives the final checked state, so it
				// matches what the toggle shows.
				if (cVariable.giTempDetection != null){
					cVariable.giTempDetection.SetTempertureDetectionEnabled(mtogglebtn.isChecked());
				}
			}
		}catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " HandleToggleButton() " + ex.getMessage());
			Toast.makeText(getApplicationContext(), " HandleToggleButton() " + ex.getMessage(), Toast.LENGTH_SHORT).show();		
	    }
	}
	
	private void InitCtrls(){
		try{
			// Temperature reading
			mbtnTemperatureReading = ((Button)findViewById(R.id.btnReading_temp));
			// Shows unknown until a reading arrives.
			mbtnTemperatureReading.setText(getApplicationContext().getString(R.string.unknown));
			
			// Hint
			mtxtHint = ((TextView)findViewById(R.id.txtHint_temp));
			mtxtHint.setText("");
			
			// Bluetooth ImageView
			mimgBluetooth = ((ImageView)findViewById(R.id.imgBluetooth_temp));
			mimgBluetooth.setVisibility(View.VISIBLE);
			// The icon opens the BLE connection screen only when the device supports BLE;
			// otherwise nothing opens.
			mimgBluetooth.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check Bluetooth feature the device support
			        if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(),true)){
			        	Intent oIntent = new Intent(TemperatureActivity.this, BluetoothBLEActivity.class);       	
				        startActivity(oIntent);
			        }
				}
			});
			
			// Goback
			ImageView oimgGoback = ((ImageView)findViewById(R.id.imgGoback_temp));
			oimgGoback.setOnClickListener(new ImageView.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			// Toggle button
			mtogglebtn = ((ToggleButton)findViewById(R.id.togglebtnEnableDetection_temp));
			Drawable oDrawableForOff = getApplicationContext().getResources().getDrawable(R.drawable.button_grey);
			
			mtogglebtn.setBackground(oDrawableForOff);
			
			// The listener is set before setChecked below, so restoring an on state runs
			// HandleToggleButton with its toast. The isChecked argument is ignored because
			// HandleToggleButton reads the toggle again.
			mtogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					HandleToggleButton(true);
				}
			});
					
			// Restores the detection state kept by giTempDetection; with no such object the toggle
			// starts off.
			if (cVariable.giTempDetection != null){
				mtogglebtn.setChecked(cVariable.giTempDetection.GetTempertureDetectionEnabledStatus());
			}else{
				mtogglebtn.setChecked(false);
			}
			
			// Log button
			Button obtnLog = ((Button)findViewById(R.id.btnLog_temp));
			// Opens the temperature log screen on top of this one, which stays in the back stack.
			obtnLog.setOnClickListener(new View.OnClickListener() {    
		    	public void onClick(View v) {		    		
		    		Intent oIntent = new Intent(TemperatureActivity.this, TemperatureLogActivity.class);       	
            		startActivity(oIntent);
            		
		    	}
			});
			
			
			
		}catch (Exception ex) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrls()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), " InitCtrls()" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
