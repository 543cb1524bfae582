/*
 * Turns sound from the shared audio recorder into motor strength commands for a Bluetooth device,
 * and shows that strength as a bar of seven blocks. On create and on resume the activity starts
 * recording and registers two receivers. One receiver passes Bluetooth broadcasts to BluetoothCtrl
 * so the Bluetooth icon stays current. The other receives each recorded frequency, maps it to a
 * strength and sends it when Bluetooth is ready. Commands that follow another command are posted
 * on moHandlerDelayedCmd, spaced by cConst.DELAY_MS_FOR_BLE_SENDING, and
 * cVariable.HolderVoice.EnteredMode decides whether a frequency command goes before a strength.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

public class VoiceActivity extends Activity {

	private static final String TAG = "(Mylog) VoiceActivity ";
	/**
	 * Bluetooth state icon; BluetoothCtrl redraws it from broadcasts and on each resume, and a
	 * click opens BluetoothBLEActivity.
	 */
	private ImageView mimgBluetooth;
	/**
	 * Blocks 1 to 7 form the strength bar; block N is highlighted when the shown strength is at
	 * least N.
	 */
	private ImageView mimgBlock1;
	private ImageView mimgBlock2;
	private ImageView mimgBlock3;
	private ImageView mimgBlock4;
	private ImageView mimgBlock5;
	private ImageView mimgBlock6;
	private ImageView mimgBlock7;
	private Drawable mDrawableBlock_n;  //block is not high light
	private Drawable mDrawableBlock_h;  //block is high light
	/**
	 * Only ever cleared, when a computed strength falls outside the valid range.
	 */
	private TextView motxtDebug; 
	/**
	 * Each instance tracks its own receivers, so a new instance registers them even while an
	 * earlier one is not yet destroyed.
	 */
	private boolean mblnRegisteredBCRBluetooth = false;
	/**
	 * Guards RegisterBCRAudio and UnregisterBCRAudio so the audio receiver is neither registered
	 * twice nor unregistered while not registered.
	 */
	private boolean mblnRegisteredBCRAudio = false;
	/**
	 * Carries the delayed frequency and strength commands, so onDestroy can drop those still
	 * pending.
	 */
	private Handler moHandlerDelayedCmd = new Handler();


	// handles data and connection state received from the bluetooth service
	private final BroadcastReceiver bcrBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent oIntent) {             
			try { 
				// The same cConst.FROM_WHERE_VOICE is passed to UpdateUIForConnection in onResume.
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(),
						oIntent, cConst.FROM_WHERE_VOICE, mimgBluetooth, null, null, null, null, null, null);  
			} 
			catch(Exception ex){  
				final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".bcrBluetoothReceiver()"; 
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
			}
		}

	};


	// receives the recorded audio frequency and turns it into a motor strength
	private final BroadcastReceiver bcrAudioServiceReceiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, final Intent oIntent) {
			try{
				boolean blnSent = false;
				// Only ACTION_RECORDING broadcasts are handled; any other action is ignored.
				if (oIntent.getAction().equals(cConst.ACTION_RECORDING)){
					int intFreqOfAudio = oIntent.getIntExtra(cConst.ACTION_PARA_FREQ, -1);

					//determine the motor strength from the receiving audio, valid range 0~7
					byte byteMotorStrength = (byte)cSysFun.GetMotorStrength(intFreqOfAudio);
					// The converted value is what goes to the device, while the range check and
					// the bar use the unconverted byteMotorStrength.
					byte byteNewMotorStrength = (byte) cSysFun.GetMotorStrengthForElvarex(byteMotorStrength, true);

					Log.i(TAG, "voice/new motor strength:" + byteNewMotorStrength);

					// An out-of-range strength sends nothing and leaves the bar as it was; only
					// the debug text is cleared.
					if (byteMotorStrength < cConst.MOTOR_STRENGTH_MIN || byteMotorStrength > cConst.MOTOR_STRENGTH_MAX){
						motxtDebug.setText("");
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".bcrAudioServiceReceiver()", "Motor strength No is invalid,strength no:" + byteMotorStrength);
					}
					else{
						// The bar is updated whether or not Bluetooth is ready; only the sending
						// depends on BluetoothIsOK.
						if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), false)){
							// Outside the mode, the frequency command goes first and the strength
							// follows DELAY_MS_FOR_BLE_SENDING later, so the two writes are spaced
							// rather than sent back to back.
							if (!cVariable.HolderVoice.EnteredMode){
								BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
								
								moHandlerDelayedCmd.postDelayed(new Runnable(){
									public void run(){
										BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteNewMotorStrength, false);
									}
								}, cConst.DELAY_MS_FOR_BLE_SENDING);
							}else{
								BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteNewMotorStrength, false);
							}
						}

						// The bar shows the raw strength; for example, strength 3 highlights
						// blocks 1 to 3.
						UpdateUI(intFreqOfAudio, byteMotorStrength, blnSent);
					}
				}
			}
			catch(Exception ex){
				final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onReceive()"; 
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
			}
		}
	};

	/**
	 * The flag is set only after registerReceiver returns, so a failed registration leaves it
	 * false.
	 */
	private void RegisterBCRAudio(){
		try{
			if (!mblnRegisteredBCRAudio){
				IntentFilter iFilter = new IntentFilter(); 
				iFilter.addAction(cConst.ACTION_RECORDING); 
				registerReceiver(bcrAudioServiceReceiver, iFilter); 
				mblnRegisteredBCRAudio = true;
			}
		}
		catch(Exception ex){
			final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".RegisterBCRAudio()"; 
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
		}
	}

	private void UnregisterBCRAudio(){
		try{
			// Unregistering a receiver that is not registered makes Android throw
			// IllegalArgumentException, so the flag is checked first.
			if (mblnRegisteredBCRAudio){
				unregisterReceiver(bcrAudioServiceReceiver);
				mblnRegisteredBCRAudio = false;
			}
		}
		catch(Exception ex){
			final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UnregisterBCRAudio()"; 
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
		}
	}

	/**
	 * register the bluetooth GATT update broadcast receiver
	 */
	private void RegisterBCRBluetooth(){
		try{
			// Nothing is registered until the shared BLE service exists; onResume calls this
			// again, so registration can happen on a later resume.
			if (cVariable.gsBLEService != null && !mblnRegisteredBCRBluetooth){
				registerReceiver(bcrBluetoothReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
				mblnRegisteredBCRBluetooth = true;
			}
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "RegisterBCRBluetooth()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "RegisterBCRBluetooth()" + ex.getMessage(), Toast.LENGTH_SHORT).show();  
		}
	}



	/**
	 * unregister the bluetooth GATT update broadcast receiver
	 */
	private void UnregisterBCRBluetooth(){
		try{
			// Same flag guard as the audio receiver, so onDestroy can call this even if
			// registration never happened.
			if (mblnRegisteredBCRBluetooth){
				unregisterReceiver(bcrBluetoothReceiver);
				mblnRegisteredBCRBluetooth = false;
			}
		}
		catch(Exception ex){
			final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBCRBluetooth()"; 
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
		}
	}

	/**
	 * Runs on the UI thread because it is called from a receiver; it resets every block and then
	 * highlights blocks 1 up to byteStrengthNo, so 5 lights five blocks and 0 lights none.
	 */
	private void UpdateUI(final int intFreq, final byte byteStrengthNo, final boolean blnSent){
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					// Resetting all blocks first turns off blocks above a new, lower strength; for
					// example, going from 6 to 2 clears blocks 3 to 6.
					mimgBlock7.setImageDrawable(mDrawableBlock_n);
					mimgBlock6.setImageDrawable(mDrawableBlock_n);
					mimgBlock5.setImageDrawable(mDrawableBlock_n);
					mimgBlock4.setImageDrawable(mDrawableBlock_n);
					mimgBlock3.setImageDrawable(mDrawableBlock_n);
					mimgBlock2.setImageDrawable(mDrawableBlock_n);
					mimgBlock1.setImageDrawable(mDrawableBlock_n);

					if(byteStrengthNo >= 1)
						mimgBlock1.setImageDrawable(mDrawableBlock_h);

					if(byteStrengthNo >= 2)
						mimgBlock2.setImageDrawable(mDrawableBlock_h);

					if(byteStrengthNo >= 3)
						mimgBlock3.setImageDrawable(mDrawableBlock_h);

					if(byteStrengthNo >= 4)
						mimgBlock4.setImageDrawable(mDrawableBlock_h);

					if(byteStrengthNo >= 5)
						mimgBlock5.setImageDrawable(mDrawableBlock_h);

					if(byteStrengthNo >= 6){
						mimgBlock6.setImageDrawable(mDrawableBlock_h);

					}

					if(byteStrengthNo >= 7){
						mimgBlock7.setImageDrawable(mDrawableBlock_h);
					}
				}
				catch(Exception ex){
					final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUI()"; 
					Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
					Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.voice_elvarex);

			// Reset on each creation, so the first strength sent from this screen is preceded by a
			// frequency command.
			cVariable.HolderVoice.EnteredMode = false;

			// Views are looked up before the receivers are registered, because both receivers
			// write to them.
			InitCtrls();
			RegisterBCRAudio();
			RegisterBCRBluetooth();
			StartToRecord(); 
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onCreate()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "onCreate()" + ex.getMessage(), Toast.LENGTH_SHORT).show();  
		}
	}

	private void StartToRecord(){
		try{
			// Does nothing while the shared analyzer is absent, and switches it to recording only
			// if it is not recording already, so repeated calls from onCreate and onResume do not
			// restart it.
			if (cVariable.giAudioRecAnalyze != null){
				int intState = cVariable.giAudioRecAnalyze.GetAudioRecordState(cConst.AUDIO_SOURCE_FOR_MEDIA);
				if (intState != AudioRecord.RECORDSTATE_RECORDING){
					cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_RECORDING, cConst.AUDIO_SOURCE_FOR_MEDIA);		
				}
			}
		}
		catch(Exception ex){
			final String strError = ex.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " StartToRecord()"; 
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();  
		}
	}

	private void StopRecord(){
		try{
			if (cVariable.giAudioRecAnalyze != null){
				// Stops the media source regardless of its current state.
				cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_MEDIA);
			}
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "StopRecord()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "StopRecord()" + ex.getMessage(), Toast.LENGTH_SHORT).show();  
		}
	}


	/**
	 * Sends the frequency once; with blnNeedToResend it sends it twice more, each one
	 * DELAY_MS_FOR_BLE_SENDING after the previous, for three sends in all. It does nothing once
	 * EnteredMode is true and never sets that flag itself.
	 */
	private void EnterMode(final boolean blnNeedToResend){
		try{
			if (!cVariable.HolderVoice.EnteredMode){
				BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
				 
				if (blnNeedToResend){
					moHandlerDelayedCmd.postDelayed(new Runnable(){
						public void run(){
							BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
							moHandlerDelayedCmd.postDelayed(new Runnable(){
								public void run(){
									BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
								}
							}, cConst.DELAY_MS_FOR_BLE_SENDING);
						}
					}, cConst.DELAY_MS_FOR_BLE_SENDING);
				}  
				
				
			}
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " TryToEnterTelMode()", ex.getMessage());
			Toast.makeText(getApplicationContext(), "TryToEnterTelMode()" + ex.getMessage(), Toast.LENGTH_SHORT).show();  
		}
	}

	@Override
	protected void onResume() {
		try{
			super.onResume(); 
			// Called again here so the Bluetooth receiver is registered if the BLE service did not
			// exist at onCreate.
			RegisterBCRBluetooth(); 
			
			// read the device type when the frequency is not known yet
			if (cVariable.gbyteFreqNoOfLine <= 0){
				BluetoothCtrl.ReadDeviceType();
			}
			
			// The mode is entered only while Bluetooth is ready; otherwise only the icon is
			// refreshed.
			if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true)){
				EnterMode(true);
			} 
			// Uses the same FROM_WHERE_VOICE source as the Bluetooth receiver, so icon updates
			// from both paths are treated alike.
			BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_VOICE);	
			StartToRecord();
		}
		catch(Exception ex){  
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + ex.getMessage(), Toast.LENGTH_SHORT).show();   
		}
	}

	@Override
	protected void onDestroy(){
		try{
			// Recording stops, the receivers are removed and the pending commands dropped before
			// the motor stops, so no later broadcast or delayed command sends a new strength.
			StopRecord();
			UnregisterBCRAudio();
			UnregisterBCRBluetooth();
			// Drops every pending frequency and strength runnable posted by EnterMode or the audio
			// receiver.
			moHandlerDelayedCmd.removeCallbacksAndMessages(null);
			if (cVariable.HolderVoice.EnteredMode){
				cVariable.HolderVoice.EnteredMode = false; 
			} 
			
			BluetoothCtrl.StopMotor(getApplicationContext());
			super.onDestroy();
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onDestroy() " + ex.getMessage());
			Toast.makeText(getApplicationContext(), " onDestroy() " + ex.getMessage(), Toast.LENGTH_SHORT).show(); 
		}
	} 


	private void InitCtrls(){
		try{
			motxtDebug = (TextView)findViewById(R.id.txtDebug_voice_elvarex);

			mimgBlock1 = (ImageView)findViewById(R.id.imgBlock1_voice_elvarex);
			mimgBlock2 = (ImageView)findViewById(R.id.imgBlock2_voice_elvarex);
			mimgBlock3 = (ImageView)findViewById(R.id.imgBlock3_voice_elvarex);
			mimgBlock4 = (ImageView)findViewById(R.id.imgBlock4_voice_elvarex);
			mimgBlock5 = (ImageView)findViewById(R.id.imgBlock5_voice_elvarex);
			mimgBlock6 = (ImageView)findViewById(R.id.imgBlock6_voice_elvarex);
			mimgBlock7 = (ImageView)findViewById(R.id.imgBlock7_voice_elvarex);
			// Both drawables are loaded once and shared by all seven blocks in UpdateUI.
			mDrawableBlock_n = getApplicationContext().getResources().getDrawable(R.drawable.block_n);
			mDrawableBlock_h = getApplicationContext().getResources().getDrawable(R.drawable.block_h); 
			 
			mimgBluetooth = (ImageView)findViewById(R.id.imgBluetooth_voice_elvarex);
			mimgBluetooth.setVisibility(View.VISIBLE);
			mimgBluetooth.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The BLE screen opens only when IsSupportedBLE confirms support.
					if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true)){
						Intent oIntent = new Intent(VoiceActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			}); 
			
			ImageView oimgGoback = (ImageView)findViewById(R.id.imgGoback_voice_elvarex); 
			oimgGoback.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Finishing leads to onDestroy, which stops recording and the motor.
					finish();
				} 
			}); 
			 
			
			// The top logo opens AboutActivity.
			ImageView oimgLogo = (ImageView)findViewById(R.id.imgLogoTop_voice_elvarex); 
			oimgLogo.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent oIntent = new Intent(VoiceActivity.this, AboutActivity.class);
					startActivity(oIntent);
				}
				
			});
		}
		catch(Exception ex){
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "InitCtrls()" + ex.getMessage());
			Toast.makeText(getApplicationContext(), "InitCtrls()" + ex.getMessage(), Toast.LENGTH_SHORT).show();  
		}
	}


}
