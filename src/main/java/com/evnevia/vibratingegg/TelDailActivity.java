/*
 * Runs a dial screen that places phone calls and, while a call is off-hook, turns received
 * voice-frequency broadcasts into strength commands sent through BluetoothCtrl. onCreate builds
 * the views, raises stream volumes, prepares the DTMF tone generator, starts the call-state
 * listener, registers both receivers and sends the stop strength number. onResume and the RINGING
 * state run CheckIfEnteredTelMode, which tests SIM, BLE support, Bluetooth, receiver registration
 * and then cVariable.HolderTel.EnteredMode, starting TryToEnterTelMode when only the mode is
 * missing. OFFHOOK sets mblnIsPhoneCalling and starts cVariable.giAudioRecAnalyze recording, and
 * the voice-call receiver maps each frequency with cSysFun.GetMotorStrength. IDLE after a call and
 * onDestroy stop the recording and call BluetoothCtrl.StopMotor.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.HashMap;

public class TelDailActivity extends Activity {
	/**
	 * Prefix for every log tag here; each error log also appends cPblFun.GetCurrentDateTime(true).
	 */
	private static final String TAG = "(Mylog) TelDailActivity ";
	private ImageView mimgTemperature, mimgBluetooth;
	private TextView mtxtTemperature, mtxtEnterMode, mtxtContactName,
			mtxtCallingNum, motxtVoiceFreq, mtxtSpaceOfTemp;

	/**
	 * Request code passed to startActivityForResult by OpenContacts; onActivityResult reads the
	 * picked contact only under this code.
	 */
	private static final int CONST_CONTACTS = 1;
	/**
	 * Request code for the call-log view; onActivityResult takes no action for it.
	 */
	private static final int CONST_RECENT_CALLS = 2;
	private PhoneCallListener moPhoneListener;
	/**
	 * Set at OFFHOOK and cleared at the IDLE that follows, or when the screen is destroyed.
	 */
	private static boolean mblnIsPhoneCalling = false;
	/**
	 * Static, so every instance of this activity shares it. Set only after registerReceiver
	 * returns, cleared on unregister; CheckIfEnteredTelMode and the OFFHOOK branch treat false as
	 * a failed registration.
	 */
	private static boolean mblnRegisteredBBRAudioRecordAnalyzeService = false;
	/**
	 * Static like the flag above; it keeps onResume from registering the GATT receiver twice and
	 * keeps onDestroy from unregistering one that never registered.
	 */
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;

	/**
	 * True until the first onResume finishes, so only that first check shows toasts for both
	 * failure and success; later resumes check silently.
	 */
	private boolean mblnIsFirstTimeToRun = true;
	/**
	 * Carries the delayed frequency and strength commands, so onDestroy can drop those still
	 * pending.
	 */
	private Handler moHandlerDelayedCmd = new Handler();

	/******************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before InitCtrls, since the findViewById calls in InitCtrls
		// need the inflated layout. EnteredMode is cleared first so a mode flag left in cVariable
		// does not count as entered. The audio receiver is registered here, before the first
		// onResume check reads its flag. Any exception skips the remaining steps and only logs and
		// toasts.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tel_dail);
			cVariable.HolderTel.EnteredMode = false;
			InitCtrls();
			SetVolumeToMAX();
			CheckIfEnableDTMFToneWhenDialing();
			PhoneCallListener();
			RegisterBRRAudioRecordAnalyzeService();
			RegisterBBRGattUpdateReceiver();
			// Sends cConst.MOTOR_STRENGTH_NO_FOR_STOPPING as the strength number, so the screen
			// opens from a stopped state.
			BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(),
					cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"onCreate()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onCreate()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers the GATT receiver again because cVariable.gsBLEService may have been null in
	 * onCreate; the flag prevents a second registration. A gbyteFreqNoOfLine of zero or less makes
	 * it call BluetoothCtrl.ReadDeviceType before any mode command uses that value.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			RegisterBBRGattUpdateReceiver();
			if (cVariable.gbyteFreqNoOfLine <= 0)
				BluetoothCtrl.ReadDeviceType();
			// The mode check runs only when Bluetooth is OK. When the checks pass but the mode is
			// not yet entered, CheckIfEnteredTelMode has already begun TryToEnterTelMode and this
			// call begins another send sequence.
			if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true))
				if (!CheckIfEnteredTelMode(mblnIsFirstTimeToRun,
						mblnIsFirstTimeToRun))
					TryToEnterTelMode(true);

			BluetoothCtrl.UpdateUIForConnection(getApplicationContext(),
					mimgBluetooth, false, cConst.FROM_WHERE_TEL);
			BluetoothCtrl
					.UpdateUIForTemperature(
							getApplicationContext(),
							cConst.FROM_WHERE_TEL,
							mimgTemperature,
							mtxtTemperature,
							true,
							cVariable.HolderTemperature.TemperatureReading,
							mtxtSpaceOfTemp);

			if (mblnIsFirstTimeToRun)
				mblnIsFirstTimeToRun = false;
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true only when the SIM is ready and EnteredMode is already set. The checks run in
	 * order: SIM, BLE support, Bluetooth, voice-call receiver registration, mode. The first
	 * failure writes the fail text plus its reason into mtxtEnterMode and returns false. When
	 * every check passes except the mode, it starts TryToEnterTelMode, shows the entering text and
	 * still returns false, so a caller sees true only on a later check. Any exception is reported
	 * and false is returned. Within this class EnteredMode is only read here or cleared.
	 */
	public boolean CheckIfEnteredTelMode(boolean blnShowMsgIfAnyWrong,
			boolean blnShowMsgIfRight) {
		boolean blnEnter = false;
		boolean blnSIMCardOK = false;
		try {
			String strReason = getApplicationContext().getResources().getString(
					R.string.reason);
			String strMsgOk = getApplicationContext().getResources().getString(
					R.string.tel_enter_tel_mode);
			String strMsgNotOK = getApplicationContext().getResources().getString(
					R.string.tel_fail_to_enter_tel_mode);

			blnSIMCardOK = CheckSIMCardStatus(blnShowMsgIfAnyWrong);
			// Stores the SIM result in cVariable.HolderTel before any early return, so the stored
			// value always matches this check.
			cVariable.HolderTel.SIMCardOK = blnSIMCardOK;
			if (!blnSIMCardOK) {
				// GetSIMCardStatus reads the SIM state again to get the reason text, for example
				// the absent-SIM string when no card is inserted.
				strReason += GetSIMCardStatus();
				mtxtEnterMode.setText(strMsgNotOK + strReason);

				if (blnShowMsgIfAnyWrong)
					Toast.makeText(getApplicationContext(), strMsgNotOK + strReason,
							Toast.LENGTH_SHORT).show();

				return blnEnter;
			}

			if (!cVariable.gblnIsSupportedBLE) {
				strReason += getApplicationContext().getResources().getString(
						R.string.ble_not_supported_brief);
				mtxtEnterMode.setText(strMsgNotOK + strReason);
				if (blnShowMsgIfAnyWrong)
					Toast.makeText(getApplicationContext(), strMsgNotOK + strReason,
							Toast.LENGTH_SHORT).show();

				return blnEnter;
			}

			if (!BluetoothCtrl.BluetoothIsOK(getApplicationContext(),
					blnShowMsgIfAnyWrong)) {
				strReason += getApplicationContext().getResources().getString(
						R.string.ble_status_not_ready);
				mtxtEnterMode.setText(strMsgNotOK + strReason);
				if (blnShowMsgIfAnyWrong)
					Toast.makeText(getApplicationContext(), strMsgNotOK + strReason,
							Toast.LENGTH_SHORT).show();

				return blnEnter;
			}

			if (!mblnRegisteredBBRAudioRecordAnalyzeService) {
				if (blnShowMsgIfAnyWrong)
					Toast.makeText(getApplicationContext(),
							R.string.tel_fail_to_register_bbr, Toast.LENGTH_SHORT).show();
				strReason += getApplicationContext().getResources().getString(
						R.string.tel_fail_to_register_bbr);
				mtxtEnterMode.setText(strMsgNotOK + strReason);
				if (blnShowMsgIfAnyWrong)
					Toast.makeText(getApplicationContext(), strMsgNotOK + strReason,
							Toast.LENGTH_SHORT).show();

				return blnEnter;
			}

			if (!cVariable.HolderTel.EnteredMode) {
				TryToEnterTelMode(true);

				String strMsg = getApplicationContext().getResources().getString(
						R.string.tel_entering_tel_mode);
				mtxtEnterMode.setText(strMsg);
				return blnEnter;
			}

			if (blnSIMCardOK && cVariable.HolderTel.EnteredMode) {
				blnEnter = true;

				if (blnShowMsgIfRight)
					Toast.makeText(getApplicationContext(),
							R.string.tel_enter_tel_mode, Toast.LENGTH_SHORT).show();
			}

			if (blnEnter)
				mtxtEnterMode.setText(strMsgOk);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"CheckIfEnterTelMode()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"CheckIfEnterTelMode()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
		return blnEnter;
	}

	/**
	 * Does nothing once EnteredMode is set. With blnNeedToResend the frequency command goes out
	 * three times: once now, then at one and two DELAY_MS_FOR_BLE_SENDING intervals, because each
	 * Runnable posts the next. The delayed sends do not check EnteredMode again; onDestroy removes
	 * any still pending from moHandlerDelayedCmd.
	 */
	private void TryToEnterTelMode(boolean blnNeedToResend) {
		try {
			if (!cVariable.HolderTel.EnteredMode) {
				BluetoothCtrl.FreqCtrl(getApplicationContext(),
						cVariable.gbyteFreqNoOfLine, false);
				if (blnNeedToResend) {
					moHandlerDelayedCmd.postDelayed(new Runnable() {
						@Override
						public void run() {
							BluetoothCtrl.FreqCtrl(getApplicationContext(),
									cVariable.gbyteFreqNoOfLine, false);
							moHandlerDelayedCmd.postDelayed(new Runnable() {
								@Override
								public void run() {
									BluetoothCtrl.FreqCtrl(getApplicationContext(),
											cVariable.gbyteFreqNoOfLine, false);
								}
							}, cConst.DELAY_MS_FOR_BLE_SENDING);
						}
					}, cConst.DELAY_MS_FOR_BLE_SENDING);
				}
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true)
					+ " TryToEnterTelMode()", e.getMessage());
			Toast.makeText(getApplicationContext(),
					"TryToEnterTelMode()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Tears down in reverse of setup: tone generator, recording state, pending commands, both
	 * receivers, then the call listener, so no further callback reaches views or fields of this
	 * finished screen.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (moToneGeneratorLock != null) {
				moToneGeneratorLock = null;
			}
			if (moToneGenerator != null) {
				// release frees the ToneGenerator's native audio resources; the field is then
				// nulled so PlayTone logs and returns instead of using it.
				moToneGenerator.release();
				moToneGenerator = null;
			}

			if (cVariable.giAudioRecAnalyze != null)
				cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_VOICE_CALL);

			// Pending commands are dropped. Leaving during a call ends the control as the IDLE
			// branch does, since the listener goes below and no IDLE will stop the motor.
			moHandlerDelayedCmd.removeCallbacksAndMessages(null);
			if (mblnIsPhoneCalling) {
				mblnIsPhoneCalling = false;
				BluetoothCtrl.StopMotor(getApplicationContext());
			}

			UnregisterBRRAudioRecordAnalyzeService();
			UnregisterBBRGattUpdateReceiver();

			if (moPhoneListener != null) {
				TelephonyManager oTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// LISTEN_NONE stops all callbacks to this listener.
				oTelephonyManager.listen(moPhoneListener,
						PhoneStateListener.LISTEN_NONE);
				moPhoneListener = null;
			}

			// The exit toast shows only when the mode had been set, so leaving before entering the
			// mode is silent.
			if (cVariable.HolderTel.EnteredMode) {
				cVariable.HolderTel.EnteredMode = false;
				Toast.makeText(getApplicationContext(), R.string.tel_exit_tel_mode,
						Toast.LENGTH_SHORT).show();
			}

			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					" onDestroy() " + e.getMessage());
			Toast.makeText(getApplicationContext(),
					" onDestroy() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a successful contact pick with non-null data is read; a cancelled pick or the call-log
	 * result leaves the fields as they were.
	 */
	@Override
	protected void onActivityResult(int intRequestCode, int intResultCode,
			Intent oIntent) {
		try {
			super.onActivityResult(intRequestCode, intResultCode, oIntent);
			switch (intRequestCode) {
			case CONST_CONTACTS:
				if (intResultCode == RESULT_OK) {
					if (oIntent != null) {
						Uri oUri = oIntent.getData();
						GetPhoneContact(oUri);
					}
				}
				break;
			case CONST_RECENT_CALLS:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"onActivityResult()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"onActivityResult()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Reads the display name and _ID from the first row of the picked contact, then looks up phone
	 * rows whose CONTACT_ID equals that _ID and takes the first NUMBER. If the contact has no
	 * phone rows the number stays null, and the number field is set with it. The name is hidden
	 * first, so it shows again only after both queries succeed.
	 */
	private void GetPhoneContact(Uri oUri) {
		int nameFieldColumnIndex;
		String strContactName, ContactId;
		String strTelPhoneNum = null;
		Cursor oCursorForContact, oCursorForPhone;
		try {
			mtxtContactName.setVisibility(View.GONE);

			ContentResolver oContentResolver = getContentResolver();
			oCursorForContact = oContentResolver.query(oUri, null, null, null,
					null);

			if (oCursorForContact != null) {
				oCursorForContact.moveToFirst();
				nameFieldColumnIndex = oCursorForContact
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
				strContactName = oCursorForContact.getString(nameFieldColumnIndex);
				ContactId = oCursorForContact.getString(oCursorForContact
						.getColumnIndex(ContactsContract.Contacts._ID));

				oCursorForPhone = oContentResolver
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
								new String[] { ContactId }, null);
				if ((oCursorForPhone != null) && (oCursorForPhone.getCount() > 0)) {
					oCursorForPhone.moveToFirst();
					strTelPhoneNum = oCursorForPhone
							.getString(oCursorForPhone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				oCursorForPhone.close();
				oCursorForContact.close();

				mtxtContactName.setText(strContactName);
				mtxtContactName.setVisibility(View.VISIBLE);
				mtxtCallingNum.setText(strTelPhoneNum);
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"GetPhoneContact()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"GetPhoneContact()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * ACTION_PICK on the contacts URI returns a contact URI in the result Intent, which
	 * onActivityResult passes to GetPhoneContact.
	 */
	private void OpenContacts() {
		try {
			Intent oIntent = new Intent();
			oIntent.setAction(Intent.ACTION_PICK);
			oIntent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(oIntent, CONST_CONTACTS);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"OpenContacts()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"OpenContacts()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the call-log view by type; its result is ignored.
	 */
	private void OpenRecentCalls() {
		try {
			Intent oIntent = new Intent();
			oIntent.setAction(Intent.ACTION_VIEW);
			oIntent.setType(CallLog.Calls.CONTENT_TYPE);

			startActivityForResult(oIntent, CONST_RECENT_CALLS);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"OpenRecentCalls()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"OpenRecentCalls()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaves the number field as it is; only the contact name and frequency texts are emptied.
	 */
	private void ClearCtrls() {
		try {
			mtxtContactName.setText("");
			motxtVoiceFreq.setText("");
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"ClearCtrls()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"ClearCtrls()" + e.getMessage(), Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Each digit button stores its digit as an Integer tag, and InputNum casts the tag back to an
	 * Integer. The Bluetooth image opens the BLE screen only when IsSupportedBLE returns true.
	 */
	private void InitCtrls() {
		try {
			mtxtEnterMode = (TextView) findViewById(R.id.txtEnterMode_tel_dail);
			mtxtEnterMode.setText("");

			mtxtContactName = (TextView) findViewById(R.id.txtContactName_tel_dail);
			mtxtContactName.setVisibility(View.GONE);
			mtxtCallingNum = (TextView) findViewById(R.id.txtCallingNum_tel_dail);
			mtxtTemperature = (TextView) findViewById(R.id.txtTemp_tel_dail);
			motxtVoiceFreq = (TextView) findViewById(R.id.txtVoiceFreq2_tel_dail);
			mtxtSpaceOfTemp = (TextView) findViewById(R.id.txtSpaceOfTemp_tel_dail);

			mimgTemperature = (ImageView) findViewById(R.id.imgTemp_tel_dail);
			mimgTemperature.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent oIntent = new Intent(TelDailActivity.this,
							TemperatureActivity.class);
					startActivity(oIntent);
				}
			});

			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_tel_dail);
			mimgBluetooth.setVisibility(View.VISIBLE);
			mimgBluetooth.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true)) {
						Intent oIntent = new Intent(TelDailActivity.this,
								BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});

			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_tel_dail);
			oimgGoback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TelDailActivity.this.finish();
				}
			});

			Button obtnCall = (Button) findViewById(R.id.btnCall_tel_dail);
			obtnCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dial text is passed as typed; CallTelphone checks for empty text.
					String strPhoneNumber = mtxtCallingNum.getText().toString();
					CallTelphone(strPhoneNumber);
				}
			});

			Button obtnBackspace = (Button) findViewById(R.id.btnBackspace_tel_dail);
			obtnBackspace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trims and then drops the last character, so " 123 " becomes "12". Empty text
					// is left unchanged. The contact name is hidden because the number no longer
					// matches the picked contact.
					ClearCtrls();
					String strNums = mtxtCallingNum.getText().toString().trim();

					if (strNums.length() > 0) {
						strNums = strNums.substring(0, strNums.length() - 1);
						mtxtCallingNum.setText(strNums);

						mtxtContactName.setVisibility(View.GONE);
					}
				}
			});

			Button obtnContacts = (Button) findViewById(R.id.btnContacts_tel_dail);
			obtnContacts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenContacts();
				}
			});

			Button obtnRencentContact = (Button) findViewById(R.id.btnRecentCall_tel_dail);
			obtnRencentContact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenRecentCalls();
				}
			});

			// DTMF-related
			Button btnNum0_tel_dail = (Button) findViewById(R.id.btnNum0_tel_dail);
			// The tag value is also the DTMF tone id played later, because
			// ToneGenerator.TONE_DTMF_0 through TONE_DTMF_9 are the ints 0 through 9.
			btnNum0_tel_dail.setTag(0);
			btnNum0_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum1_tel_dail = (Button) findViewById(R.id.btnNum1_tel_dail);
			btnNum1_tel_dail.setTag(1);
			btnNum1_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum2_tel_dail = (Button) findViewById(R.id.btnNum2_tel_dail);
			btnNum2_tel_dail.setTag(2);
			btnNum2_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum3_tel_dail = (Button) findViewById(R.id.btnNum3_tel_dail);
			btnNum3_tel_dail.setTag(3);
			btnNum3_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum4_tel_dail = (Button) findViewById(R.id.btnNum4_tel_dail);
			btnNum4_tel_dail.setTag(4);
			btnNum4_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum5_tel_dail = (Button) findViewById(R.id.btnNum5_tel_dail);
			btnNum5_tel_dail.setTag(5);
			btnNum5_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum6_tel_dail = (Button) findViewById(R.id.btnNum6_tel_dail);
			btnNum6_tel_dail.setTag(6);
			btnNum6_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum7_tel_dail = (Button) findViewById(R.id.btnNum7_tel_dail);
			btnNum7_tel_dail.setTag(7);
			btnNum7_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum8_tel_dail = (Button) findViewById(R.id.btnNum8_tel_dail);
			btnNum8_tel_dail.setTag(8);
			btnNum8_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});

			Button btnNum9_tel_dail = (Button) findViewById(R.id.btnNum9_tel_dail);
			btnNum9_tel_dail.setTag(9);
			btnNum9_tel_dail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputNum(v.getTag());
				}
			});
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"InitCtrls()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "InitCtrls()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new listener and registers it for call-state changes only; the reference is kept so
	 * onDestroy can pass it with LISTEN_NONE.
	 */
	private void PhoneCallListener() {
		try {
			moPhoneListener = new PhoneCallListener();
			TelephonyManager oTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			oTelephonyManager.listen(moPhoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"PhoneCallListener()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"PhoneCallListener()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Inner class, so its callbacks read and write the activity's fields and views directly.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private static final String TAG = "(Mylog)PhoneCallListener";

		/**
		 * mblnIsPhoneCalling links the states: OFFHOOK sets it and IDLE acts only when it is set,
		 * so an IDLE before any call, or after a ringing call that was never answered, does
		 * nothing.
		 */
		@Override
		public void onCallStateChanged(int intState, String incomingNumber) {
			String strMsg;

			switch (intState) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					// Clearing the flag before StopMotor makes the voice-call receiver ignore any
					// frequency broadcast that arrives after this point.
					if (mblnIsPhoneCalling) {
						if (cVariable.giAudioRecAnalyze != null)
							cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_VOICE_CALL);

						mblnIsPhoneCalling = false;

						BluetoothCtrl.StopMotor(getApplicationContext());

						strMsg = getApplicationContext().getResources().getString(
								R.string.tel_end_control);
						Toast.makeText(getApplicationContext(), strMsg,
								Toast.LENGTH_LONG).show();
						motxtVoiceFreq.setText(strMsg);
					}
					break;
				} catch (Exception e) {
					Log.e(TAG + cPblFun.GetCurrentDateTime(true),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage());
					Toast.makeText(
							getApplicationContext(),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					// Shows failure toasts but no success toast; the incoming-number hint appears
					// only when the mode is already entered.
					if (CheckIfEnteredTelMode(true, false)) {
						strMsg = getApplicationContext().getResources().getString(
								R.string.tel_ok_info_for_incomming_num);
						Toast.makeText(getApplicationContext(), strMsg,
								Toast.LENGTH_LONG).show();
					}
					break;
				} catch (Exception e) {
					Log.e(TAG + cPblFun.GetCurrentDateTime(true),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage());
					Toast.makeText(
							getApplicationContext(),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					// The toast names the first failing condition in the same order as
					// CheckIfEnteredTelMode. The flag is set and recording starts even when a
					// check fails, so the receiver still runs and decides per broadcast whether
					// Bluetooth is OK.
					if (!cVariable.gblnIsSupportedBLE)
						strMsg = getApplicationContext().getResources().getString(
								R.string.ble_not_supported);
					else if (!BluetoothCtrl.BluetoothIsOK(getApplicationContext(),
							false))

						strMsg = getApplicationContext().getResources().getString(
								R.string.ble_status_not_ready);
					else if (!mblnRegisteredBBRAudioRecordAnalyzeService)

						strMsg = getApplicationContext().getResources().getString(
								R.string.tel_fail_to_register_bbr);
					else
						strMsg = getApplicationContext().getResources().getString(
								R.string.tel_start_control);

					Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG)
							.show();

					mblnIsPhoneCalling = true;

					if (!cVariable.HolderTel.EnteredMode)
						TryToEnterTelMode(true);

					if (cVariable.giAudioRecAnalyze != null)
						cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_RECORDING, cConst.AUDIO_SOURCE_FOR_VOICE_CALL);
				} catch (Exception e) {
					Log.e(TAG + cPblFun.GetCurrentDateTime(true),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage());
					Toast.makeText(
							getApplicationContext(),
							"PhoneCallListener.onCallStateChanged() " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}
	}

	/**
	 * Flag 0 passes no AudioManager flags, so the change is made without showing the volume panel.
	 * Voice call and music go to cConst.VOL_MAX and the ring stream to 5. Runs in onCreate and
	 * again before each outgoing call.
	 */
	private void SetVolumeToMAX() {
		try {
			AudioManager oAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			oAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, cConst.VOL_MAX, 0);
			oAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cConst.VOL_MAX, 0);
			oAudioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"SetVolumeToMAX()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"SetVolumeToMAX()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dials only when the SIM is ready, the number is not empty and Bluetooth is OK; each failed
	 * check ends the attempt without a call. The number is used as typed, so "123" becomes the URI
	 * "tel:123". ACTION_CALL dials without the system dialer's confirmation, and without the
	 * CALL_PHONE permission startActivity throws, which the catch reports.
	 */
	private void CallTelphone(String strTelNums) {
		try {
			if (CheckSIMCardStatus(true)) {
				if (strTelNums.length() <= 0)
					Toast.makeText(getApplicationContext(), R.string.tel_pls_input_nums,
							Toast.LENGTH_SHORT).show();
				else if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true)) {
					SetVolumeToMAX();

					Intent oCallIntent = new Intent(Intent.ACTION_CALL);
					oCallIntent.setData(Uri.parse("tel:" + strTelNums));

					startActivity(oCallIntent);
				}
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e
					.getMessage() + "CallTelphone()");
			Toast.makeText(getApplicationContext(),
					e.getMessage() + "CallTelphone()", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The Object comes from a button tag set in InitCtrls, so the cast to Integer holds. Appending
	 * turns "12" with digit 3 into "123", then tone 3 is queued through moHandlerDTMFTone.
	 */
	private void InputNum(Object oNum) {

		try {
			ClearCtrls();
			mtxtContactName.setVisibility(View.GONE);

			int intNum = (Integer) oNum;
			mtxtCallingNum.setText(mtxtCallingNum.getText()
					+ Integer.toString(intNum));

			SendMsgForTone(intNum);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e
					.getMessage() + "InputNum()");
			Toast.makeText(getApplicationContext(),
					e.getMessage() + "InputNum()", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only for SIM_STATE_READY. Other listed states get their own note;
	 * SIM_STATE_UNKNOWN and any unlisted state fall to the unknown note. The note is toasted only
	 * when blnShowMsgIfWrong is set and the SIM is not ready. An exception toasts its message and
	 * returns false.
	 */
	private boolean CheckSIMCardStatus(boolean blnShowMsgIfWrong) {
		boolean blnSuccess = false;
		String strSimStateNote;
		try {
			TelephonyManager oTelManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			int intSIMState = oTelManager.getSimState();

			switch (intSIMState) {
			case TelephonyManager.SIM_STATE_READY:
				blnSuccess = true;
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_ready);
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_absent);
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_network_locked);
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_pin_required);
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_puk_required);
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
			default:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_unknown);
				break;
			}

			if (blnShowMsgIfWrong && (!blnSuccess))
				Toast.makeText(getApplicationContext(), strSimStateNote,
						Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		return blnSuccess;
	}

	/**
	 * Uses the same state-to-text mapping as CheckSIMCardStatus but returns the text, so callers
	 * can append it as a reason. An exception leaves the empty initial value.
	 */
	private String GetSIMCardStatus() {
		String strSimStateNote = "";

		try {
			TelephonyManager oTelManager = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			int intSIMState = oTelManager.getSimState();

			switch (intSIMState) {
			case TelephonyManager.SIM_STATE_READY:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_ready);
				break;
			case TelephonyManager.SIM_STATE_ABSENT:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_absent);
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_network_locked);
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_pin_required);
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_puk_required);
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
			default:
				strSimStateNote = getApplicationContext().getResources().getString(
						R.string.sim_unknown);
				break;
			}

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		return strSimStateNote;
	}

	/******************************************************/
	private void RegisterBRRAudioRecordAnalyzeService() {
		// Listens for cConst.ACTION_VOICE_CALL, the broadcast that carries the voice frequency.
		// The flag is set only after registerReceiver returns. There is no flag check before
		// registering here; onCreate is its only caller.
		try {
			IntentFilter oIntentFilter = new IntentFilter();
			oIntentFilter.addAction(cConst.ACTION_VOICE_CALL);
			registerReceiver(BRRAudioRecordAnalyzeServiceForTel, oIntentFilter);

			mblnRegisteredBBRAudioRecordAnalyzeService = true;
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ ".RegisterBRRAudioRecordAnalyzeService()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The flag guard avoids the exception unregisterReceiver throws for a receiver that was never
	 * registered.
	 */
	private void UnregisterBRRAudioRecordAnalyzeService() {
		try {
			if (mblnRegisteredBBRAudioRecordAnalyzeService) {
				unregisterReceiver(BRRAudioRecordAnalyzeServiceForTel);
				mblnRegisteredBBRAudioRecordAnalyzeService = false;
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ ".UnregisterBRRAudioRecordAnalyzeService()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Works only while mblnIsPhoneCalling is set; other broadcasts are dropped. A missing
	 * ACTION_PARA_FREQ extra reads as -1. The strength from cSysFun.GetMotorStrength is cast to a
	 * byte and used only within MOTOR_STRENGTH_MIN to MOTOR_STRENGTH_MAX; outside that range the
	 * text is cleared and the value logged.
	 */
	private final BroadcastReceiver BRRAudioRecordAnalyzeServiceForTel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try {
				if (mblnIsPhoneCalling) {
					boolean blnSent = false;
					if (oIntent.getAction().equals(cConst.ACTION_VOICE_CALL)) {
						int intFreqOfAudio = oIntent.getIntExtra(
								cConst.ACTION_PARA_FREQ, -1);

						final byte byteMotorStrength = (byte) cSysFun
								.GetMotorStrength(intFreqOfAudio);

						if (byteMotorStrength >= cConst.MOTOR_STRENGTH_MIN && byteMotorStrength <= cConst.MOTOR_STRENGTH_MAX) {
							String strAudioConfig = oIntent
									.getStringExtra(cConst.ACTION_PARA_AUDIO_CONFIG);

							if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(),
									false)) {
								// Before the mode is entered, the frequency command is sent first
								// and the strength follows after DELAY_MS_FOR_BLE_SENDING, so the
								// two commands go out in that order. Once entered, the strength
								// goes at once and its result sets blnSent.
								if (!cVariable.HolderTel.EnteredMode) {
									BluetoothCtrl.FreqCtrl(getApplicationContext(),
											cVariable.gbyteFreqNoOfLine, false);
									moHandlerDelayedCmd.postDelayed(new Runnable() {

										@Override
										public void run() {
											BluetoothCtrl
													.MotorStrengthCtrl(getApplicationContext(),
															byteMotorStrength, false);
										}
									}, cConst.DELAY_MS_FOR_BLE_SENDING);
								} else
									blnSent = BluetoothCtrl.MotorStrengthCtrl(
											getApplicationContext(), byteMotorStrength,
											false);
							}

							// The text is updated even when Bluetooth was not OK and nothing was
							// sent. blnSent holds only a direct send's result: a delayed one shows
							// as not sent.
							UpdateUI(intFreqOfAudio, strAudioConfig, blnSent);

						} else {
							motxtVoiceFreq.setText("");
							Log.e(TAG
									+ cPblFun.GetCurrentDateTime(true)
									+ ".BRRAudioRecordAnalyzeService()", "Motor strength No is invalid,strength no:"
									+ byteMotorStrength);
						}
					}
				}
			} catch (Exception e) {
				String strError = e.getMessage() + TAG
						+ cPblFun.GetCurrentDateTime(true) + ".onReceive()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true),
						strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Recomputes the strength from intFreq with the same cSysFun.GetMotorStrength call, so the
	 * shown level matches the value checked in onReceive. The message gives the frequency in Hz,
	 * the strength level and a sent or not-sent note. runOnUiThread runs the Runnable at once when
	 * already on the main thread, otherwise it posts it there.
	 */
	private void UpdateUI(final int intFreq, final String strAudioConfig,
			final boolean blnSent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int intPowerLevel = cSysFun.GetMotorStrength(intFreq);
					String strMsg = "通话声音频率:" + Integer.toString(intFreq)
							+ "Hz,马达力度:" + Integer.toString(intPowerLevel) + "档";

					if (blnSent)
						strMsg += ","
								+ getApplicationContext().getResources().getString(
										R.string.ble_succesfully_sent);
					else
						strMsg += ","
								+ getApplicationContext().getResources().getString(
										R.string.ble_unsuccesfully_sent);

					motxtVoiceFreq.setText(strMsg);
				} catch (Exception e) {
					String strError = e.getMessage() + TAG
							+ cPblFun.GetCurrentDateTime(true) + ".UpdateUI()";
					Log.e(TAG + cPblFun.GetCurrentDateTime(true),
							strError);
					Toast.makeText(getApplicationContext(), strError,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/******************************************************/

	private void RegisterBBRGattUpdateReceiver() {
		// Nothing is registered while cVariable.gsBLEService is null; the call from onResume tries
		// again, so a service that starts later still gets the receiver. The intent filter comes
		// from the service.
		try {
			if (cVariable.gsBLEService != null)
				if (!mblnRegisteredBBRGattUpdateReceiver) {
					registerReceiver(BBRGattUpdateReceiver,
							cVariable.gsBLEService.GetGattUpdateIntentFilter());
					mblnRegisteredBBRGattUpdateReceiver = true;
				}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"RegisterBBRGattUpdateReceiver()" + e.getMessage());
			Toast.makeText(getApplicationContext(),
					"RegisterBBRGattUpdateReceiver()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only unregisters when the flag shows a registration, then clears the flag so a later
	 * RegisterBBRGattUpdateReceiver can register again.
	 */
	private void UnregisterBBRGattUpdateReceiver() {
		try {
			if (mblnRegisteredBBRGattUpdateReceiver) {
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " UnregisterBBRGattUpdateReceiver()";

			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Passes every GATT broadcast to BluetoothCtrl.HandleDataAfterReceiving with this screen's
	 * Bluetooth, temperature and mode views and FROM_WHERE_TEL; the three final arguments are null
	 * here.
	 */
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try {
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(),
						oIntent, cConst.FROM_WHERE_TEL, mimgBluetooth,
						mimgTemperature, mtxtTemperature, mtxtEnterMode, null, null,
						null);
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
						+ ".BBRGattUpdateReceiver()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true),
						strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/******************************************************/
	// DTMF-related
	private static boolean mblnDTMFToneEnabled = false;
	/**
	 * Length in milliseconds of each key tone passed to startTone.
	 */
	private static final int DTMF_DURATION_MS = 120;
	/**
	 * Created only when the system DTMF setting is on; PlayTone checks for null and onDestroy
	 * releases it.
	 */
	private ToneGenerator moToneGenerator;
	/**
	 * Guards creation in CheckIfEnableDTMFToneWhenDialing and use in PlayTone, so a tone never
	 * starts while the generator is being assigned.
	 */
	private Object moToneGeneratorLock = new Object();

	private static final HashMap<Character, Integer> moMapTones = new HashMap<Character, Integer>();

	static {
		moMapTones.put('1', ToneGenerator.TONE_DTMF_1);
		moMapTones.put('2', ToneGenerator.TONE_DTMF_2);
		moMapTones.put('3', ToneGenerator.TONE_DTMF_3);
		moMapTones.put('4', ToneGenerator.TONE_DTMF_4);
		moMapTones.put('5', ToneGenerator.TONE_DTMF_5);
		moMapTones.put('6', ToneGenerator.TONE_DTMF_6);
		moMapTones.put('7', ToneGenerator.TONE_DTMF_7);
		moMapTones.put('8', ToneGenerator.TONE_DTMF_8);
		moMapTones.put('9', ToneGenerator.TONE_DTMF_9);
		moMapTones.put('0', ToneGenerator.TONE_DTMF_0);
		moMapTones.put('#', ToneGenerator.TONE_DTMF_P);
		moMapTones.put('*', ToneGenerator.TONE_DTMF_S);
	}

	/**
	 * Reads DTMF_TONE_WHEN_DIALING with a default of 1, so a device without the setting counts as
	 * enabled. setVolumeControlStream makes the hardware volume keys adjust the DTMF stream while
	 * this screen is in front. On failure tones are turned off and the generator dropped, so
	 * PlayTone stays silent.
	 */
	private void CheckIfEnableDTMFToneWhenDialing() {
		try {
			mblnDTMFToneEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

			synchronized (moToneGeneratorLock) {
				if (mblnDTMFToneEnabled && (moToneGenerator == null)) {
					moToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, cConst.STREAM_DTMF_VOL);
					setVolumeControlStream(AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			Log.d(TAG + "CheckIfEnableDTMFToneWhenDialing()", e.getMessage());
			Toast.makeText(getApplicationContext(),
					"CheckIfEnableDTMFToneWhenDialing()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();

			mblnDTMFToneEnabled = false;
			moToneGenerator = null;
		}
	}

	/**
	 * obtainMessage boxes the int into an Integer as the message object, which the handler casts
	 * back before playing.
	 */
	private void SendMsgForTone(int intTone) {
		try {
			Message oMsg = moHandlerDTMFTone.obtainMessage(CONST_PLAY_TONE, intTone);
			moHandlerDTMFTone.sendMessage(oMsg);
		} catch (Exception e) {
			Log.d(TAG + "SendMsgForTone()", e.getMessage());
			Toast.makeText(getApplicationContext(),
					"SendMsgForTone()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The what value for a play-tone message; the handler ignores any other value.
	 */
	private static final int CONST_PLAY_TONE = 1;
	/**
	 * Created with the no-argument constructor during activity construction, so its messages run
	 * on that thread's looper. Only ids 0 to 9 are played; any other value is dropped.
	 */
	private Handler moHandlerDTMFTone = new Handler() {
		@Override
		public void handleMessage(Message oMsg) {
			try {
				switch (oMsg.what) {
				case CONST_PLAY_TONE:
					int intToneID = (Integer) oMsg.obj;
					if (intToneID >= 0 && intToneID <= 9)
						PlayTone(intToneID);
					break;
				}
			} catch (Exception e) {
				Log.d(TAG + "moHandlerDTMFTone()", e.getMessage());
				Toast.makeText(getApplicationContext(),
						"moHandlerDTMFTone()" + e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * No tone in silent or vibrate ringer mode, or when the DTMF setting was off. The id goes
	 * straight to startTone, which works because TONE_DTMF_0 to TONE_DTMF_9 equal 0 to 9; for
	 * example digit 5 plays TONE_DTMF_5 for 120 ms.
	 */
	private void PlayTone(int intTone) {
		try {
			if (mblnDTMFToneEnabled) {
				AudioManager oAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int intRingerMode = oAudioManager.getRingerMode();
				if ((intRingerMode == AudioManager.RINGER_MODE_SILENT)
						|| (intRingerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					return;
				}

				synchronized (moToneGeneratorLock) {
					if (moToneGenerator == null) {
						Log.w(TAG + "PlayTone()", "PlayTone: moToneGenerator == null, tone: "
								+ intTone);
						return;
					}

					moToneGenerator.startTone(intTone, DTMF_DURATION_MS);
				}
			}
		} catch (Exception e) {
			Log.d(TAG + "PlayTone()", e.getMessage());
			Toast.makeText(getApplicationContext(), "PlayTone()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/******************************************************/

}
