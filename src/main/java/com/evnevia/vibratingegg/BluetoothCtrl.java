/*
 * Builds framed command packets for a Bluetooth LE motor device, parses the device's answers, and
 * mirrors them in shared state and on-screen widgets. Outgoing commands are framed by
 * GetPackingData as length, opcode, payload and XOR checking code, then written to one fixed GATT
 * characteristic through the shared service in cVariable.gsBLEService, usually after BluetoothIsOK
 * confirms the link is ready. Incoming broadcast intents go to HandleDataAfterReceiving, which
 * handles connect and disconnect events and, for data, checks the length and checking code before
 * HandleCMD dispatches by opcode to one answer handler. The byteFromWhere argument names the
 * calling screen and selects which mode holder in cVariable a handler updates. Every method is
 * static and catches and logs its own exceptions instead of throwing.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

/**
 * Used only as a holder of static helpers; no instance fields or lifecycle methods are defined, so
 * nothing here depends on the activity being created.
 */
public class BluetoothCtrl extends Activity {
	/*
	 * For bluetooth
	 */
	private static final String TAG = "(Mylog) " + BluetoothCtrl.class.getSimpleName() + " ";		
	
	//Packet layout: length, opcode, additional data, checking code (length of additional data + 3)
	public static byte[] GetPackingData( byte byteOP, byte[] arrayAddtionalData )
	{
		// Example: opcode OP with payload {0x31} gives byteLen 4 and the packet {4, OP, 0x31,
		// check}. An empty payload gives a 3-byte packet holding only length, opcode and check. A
		// null payload throws before allocation, so null is returned.
		byte[] arrayPacking = null;
		
		try {
			byte byteLen = (byte) (arrayAddtionalData.length + 3);
			arrayPacking = new byte[byteLen];
			arrayPacking[cCMD.BLE_DATA_INDEX_LENGTH] = byteLen;
			arrayPacking[cCMD.BLE_DATA_INDEX_CMD] = byteOP;
			for( int intI = 0; intI < arrayAddtionalData.length; ++intI )
			{
				// The payload always starts at index 2, right after the length and opcode bytes.
				arrayPacking[intI + 2] = arrayAddtionalData[intI];
			}
			
			// The check is computed only after every other byte is in place, because it XORs all
			// of them; the last slot is still 0 and is skipped by GetCheckingCode.
			byte byteCheckingCode = GetCheckingCode(arrayPacking);
			arrayPacking[byteLen - 1] =  byteCheckingCode;
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return arrayPacking;
	}

	
	//The length of elements must > 2
	private static byte GetCheckingCode( byte[] arrayData )
	{
		// Returns the XOR of every byte except the last one. Example: {0x04, 0x10, 0x31, ?} gives
		// 0x04 ^ 0x10 = 0x14, then 0x14 ^ 0x31 = 0x25. Starting from the first byte gives the same
		// result as starting from 0. Arrays of length 0 or 1 skip the loop and return 0.
		byte byteCheckCode = 0;
		
		try {
			for( byte byteI = 0; byteI <= arrayData.length - 2; byteI++ )
			{
				if ( byteI == 0 )
				{
					byteCheckCode = arrayData[byteI];
				}
				else
				{
					byteCheckCode = (byte) (arrayData[byteI] ^ byteCheckCode);
				}
			}		
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return byteCheckCode;
	}
	
	
	//The length of elements must > 2
	private static boolean CheckCheckingCode( byte[] arrayData )
	{
		// Recomputes the same XOR as GetCheckingCode over all but the last byte and compares it
		// with the last byte. An empty array makes the index -1 read throw, which is caught, so
		// the result stays false.
		boolean blnIsCorrect = false;	
		
		try {
			byte byteCheckCodeCaculating = 0;
			for( byte byteI = 0; byteI <= arrayData.length - 2; ++byteI )
			{
				if ( byteI == 0 )
				{
					byteCheckCodeCaculating = arrayData[byteI];
				}
				else
				{
					byteCheckCodeCaculating = (byte) (arrayData[byteI] ^ byteCheckCodeCaculating );
				}
			}
		
			
			if ( byteCheckCodeCaculating == arrayData[arrayData.length - 1])
			{
				blnIsCorrect = true;
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		
		return blnIsCorrect;
	}

	static boolean FreqCtrl( Context oContext, byte byteFreqNo, boolean blnShowMsg ) {
		boolean blnSuccess = false;
		
		try {
			// Passing blnShowMsg lets BluetoothIsOK show its own not-ready toast, so no extra
			// message is needed on this early return.
			if ( BluetoothIsOK(oContext, blnShowMsg) == false )
			{
				return false;
			}
			
			byte[] arrayAddtionalData = new byte[1];		
			// Numbers 0 to 7 are sent as their ASCII digit, for example 3 becomes 51 ('3'); larger
			// values, such as the line frequency code set by HandleDeviceTypeANS, are sent
			// unchanged.
			if ( byteFreqNo <= 7 )
			{
				arrayAddtionalData[0]=(byte) (byteFreqNo + 48);
			}
			else
			{
				arrayAddtionalData[0]=byteFreqNo;
			}
			byte [] arrayPackData = GetPackingData(cCMD.CMD_FREQ_CTRL, arrayAddtionalData);
			// The result is whether the write call reported success; the device's own answer
			// arrives later as a CMD_FREQ_CTRL_ANS packet handled by HandleFreqANS.
			blnSuccess = cVariable.gsBLEService.writeCharacteristic(arrayPackData, 
					BluetoothBLEGattAttributes.UUID_SERVICE_LC, 
					BluetoothBLEGattAttributes.UUID_CHAR_SENDER_LC) ;	
			
			String strMsg = "";
			if ( blnSuccess )
			{
				strMsg =  oContext.getResources().getString(R.string.ble_freq_succesfully_sent);
			}
			else
			{
				strMsg =  oContext.getResources().getString(R.string.ble_freq_unsuccesfully_sent);
			}
			// The placeholder cConst.PERCENTAGE in the message resource is replaced with the
			// decimal frequency number, for both the success and failure text.
			strMsg = strMsg.replace(cConst.PERCENTAGE, Integer.toString(byteFreqNo));
			
			if ( oContext != null && blnShowMsg )
			{
				Toast.makeText(oContext, strMsg, Toast.LENGTH_SHORT).show();
				
			}
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnSuccess;		
	}
	
	static void StopMotor( final Context oContext )
	{
		try {
			// Checked once up front; each of the three MotorStrengthCtrl calls below checks again,
			// so a send is skipped if the link drops in between.
			if ( BluetoothIsOK(oContext, false) == false )
			{
				return;
			}
			
			// The stop command is sent three times: now, after one DELAY_MS_FOR_BLE_SENDING, and
			// after a second delay chained from the first Runnable, so the resends never overlap.
			MotorStrengthCtrl( oContext, cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false );
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the UI thread; otherwise it throws, the error is logged, and
			// only the first stop is sent.
			Handler oHandler1 = new Handler();
			oHandler1.postDelayed( new Runnable() {				
				@Override
				public void run() {
					MotorStrengthCtrl( oContext, cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false );
					Handler oHandler2 = new Handler();
					oHandler2.postDelayed( new Runnable() {						
						@Override
						public void run() {
							MotorStrengthCtrl( oContext, cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false );							
						}
					}, cConst.DELAY_MS_FOR_BLE_SENDING);
					
				}
			}, cConst.DELAY_MS_FOR_BLE_SENDING);
		

		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " StopMotor ", oException.getMessage());
		}				
	}

	static boolean MotorStrengthCtrl( Context oContext, byte byteStengthNo, boolean blnShowMsg ) {
		boolean blnSuccess = false;
		
		try {			
			// Out-of-range strengths are rejected before any packet is built; blnShowMsg only
			// controls the not-ready toast from BluetoothIsOK, and no toast reports the write
			// result.
			if ( BluetoothIsOK(oContext, blnShowMsg) == false 
					|| byteStengthNo < cConst.MOTOR_STRENGTH_MIN || byteStengthNo > cConst.MOTOR_STRENGTH_MAX				
			)
			{
				return false;
			}
			

			byte[] arrayAddtionalData = new byte[1];
			// The strength goes out as an ASCII digit, for example 2 becomes 50 ('2').
			arrayAddtionalData[0]=(byte) (byteStengthNo + 48);
			byte [] arrayPackData = GetPackingData(cCMD.CMD_MOTRO_CTRL, arrayAddtionalData);
			blnSuccess = cVariable.gsBLEService.writeCharacteristic(arrayPackData, 
																BluetoothBLEGattAttributes.UUID_SERVICE_LC, 
																BluetoothBLEGattAttributes.UUID_CHAR_SENDER_LC) ;	
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + "MotorStrengthCtrl", oException.getMessage());
		}				
		
		return blnSuccess;
	}
	
	
	static boolean ReadTemperature()
	{
		boolean blnSuccess =  false;
		
		try {
			
			// Both the support flag and the full readiness check run; passing a null context to
			// BluetoothIsOK means no toast can be shown.
			if ( cVariable.gblnIsSupportedBLE == false )
			{
				return false;
			}
			if ( BluetoothIsOK(null, false) == false )
			{
				return false;
			}
			
			// An empty payload yields a 3-byte request; the reading itself arrives asynchronously
			// and is handled by HandleTemperatureANS.
			byte[] arrayAddtionalData = new byte[0];		
			byte [] arrayPackData = GetPackingData(cCMD.CMD_READ_TEMPERATURE, arrayAddtionalData);		
			blnSuccess = cVariable.gsBLEService.writeCharacteristic(arrayPackData, 
					BluetoothBLEGattAttributes.UUID_SERVICE_LC, 
					BluetoothBLEGattAttributes.UUID_CHAR_SENDER_LC) ;
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnSuccess;
	}
	
	static boolean ReadMotorState()
	{
		boolean blnSuccess =  false;
		
		try {
			// Only the BLE support flag is checked before writing; the returned value is whatever
			// writeCharacteristic reports. The answer is handled by HandleMotorStateANS.
			if ( cVariable.gblnIsSupportedBLE == false )
			{
				return false;
			}			
			
			byte[] arrayAddtionalData = new byte[0];		
			byte [] arrayPackData = GetPackingData(cCMD.CMD_READ_MOTOR_STATE, arrayAddtionalData);		
			blnSuccess = cVariable.gsBLEService.writeCharacteristic(arrayPackData, 
					BluetoothBLEGattAttributes.UUID_SERVICE_LC, 
					BluetoothBLEGattAttributes.UUID_CHAR_SENDER_LC) ;
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnSuccess;
	}	
	
	
	static boolean ReadDeviceType()
	{
		boolean blnSuccess =  false;
		
		try {
			// As in ReadMotorState, only the support flag is checked; the answer is handled by
			// HandleDeviceTypeANS, which sets the line frequency the mode screens compare against.
			if ( cVariable.gblnIsSupportedBLE == false )
			{
				return false;
			}			
			
			byte[] arrayAddtionalData = new byte[0];		
			byte [] arrayPackData = GetPackingData(cCMD.CMD_READ_DEVICE_TYPE, arrayAddtionalData);		
			blnSuccess = cVariable.gsBLEService.writeCharacteristic(arrayPackData, 
					BluetoothBLEGattAttributes.UUID_SERVICE_LC, 
					BluetoothBLEGattAttributes.UUID_CHAR_SENDER_LC) ;
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnSuccess;
	}	
	
	private static void ExitMode(byte byteFromWhere) {
		try {
			// Clears the entered-mode state of the screen named by byteFromWhere so a later
			// frequency or strength answer can enter the mode again. Values not listed leave all
			// holders unchanged.
			switch ( byteFromWhere )
			{			
				case cConst.FROM_WHERE_FREQ_CTRL:
					cVariable.HolderFreq.EnterMode = false;
					break;
				case cConst.FROM_WHERE_MEDIA:
					cVariable.HolderMedia.EnteredMediaMode = false;
					cVariable.HolderMedia.CurFreqNo = 0;
					//Falls through to also reset the touch state
				case cConst.FROM_WHERE_TOUCH:
					cVariable.HolderTouch.EnteredMode = false;
					cVariable.HolderTouch.CurFreqNo = 0;
					// The touch strength is set to the invalid marker rather than 0, so the
					// strength-0 answer that HandleStrengthANS records is seen as new.
					cVariable.HolderTouch.CurStrengthNo = cConst.MOTOR_STRENGTH_INVALID;
					break;
				case cConst.FROM_WHERE_TEL:
					cVariable.HolderTel.EnteredMode = false;
					break;
				case cConst.FROM_WHERE_SHAKE:
					cVariable.HolderShake.EnteredMode = false;
					cVariable.HolderShake.CurFreqNo = 0;
					
					break;
				case cConst.FROM_WHERE_VOICE:
					cVariable.HolderVoice.EnteredMode = false;
					break;
			}
		
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}	
	}
	
	static void HandleDataAfterReceiving(
			Context oContext, Intent oIntent, byte byteFromWhere, 
			ImageView oimgBluetooth, 
			ImageView oimgTemperature, TextView otxtTemperature, TextView otxtEnterMode, 
			Button obtnTemperatureReading,
			TextView otxtCurFreq, TextView otxtCurStrength 
			)
	{
		try {
			final String action= oIntent.getAction();

			// Only the action string decides the branch; unrecognised actions fall through all the
			// tests and do nothing.
			if ( BluetoothBLEService.ACTION_GATT_CONNECTED.equals(action))
			{
				UpdateUIForConnection(oContext, oimgBluetooth, false,
						byteFromWhere);
			}
			else if ( BluetoothBLEService.ACTION_GATT_DISCONNECTED.equals(action))
			{
				// Device capabilities are cleared on disconnect, so the temperature icon stays
				// hidden and the device type reads 0 until the next device-type answer.
				cVariable.HolderSys.gblnHasTemperatureFun = false;
				cVariable.HolderSys.gintCurDeviceType = 0;
				cVariable.HolderSys.gintRecevedDeviceType = 0;
				ExitMode(byteFromWhere);
				if ( otxtEnterMode != null )
				{
					otxtEnterMode.setText("");
				}
				// The not-ready toast is requested only on the main page and only while the
				// Bluetooth activity is not running.
				UpdateUIForConnection(
						oContext, 
						oimgBluetooth, 
						byteFromWhere == cConst.FROM_WHERE_MAIN_PAGE
							&& cVariable.HolderSys.BluetoothBLEActivityIsRunning == false
						, byteFromWhere
				);

				// Called with an empty reading and no spare view; when BluetoothIsOK reports not
				// ready, UpdateUIForTemperature takes its branch that hides and clears the
				// temperature icon and text.
				UpdateUIForTemperature(
						oContext,
						cConst.FROM_WHERE_DEFAULT,
						oimgTemperature,
						otxtTemperature, 
						true,
						"",
						null
				);
			}
			else if (BluetoothBLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
			{
				
			}
			else if (BluetoothBLEService.ACTION_DATA_AVAILABLE.equals(action)) 
			{
				byte[] arrayReceive = oIntent.getByteArrayExtra(BluetoothBLEService.EXTRA_DATA);
				// Three bytes is the smallest valid frame: length, opcode and checking code.
				// Anything shorter is logged and dropped before the checksum is tested.
				if ( (byte) arrayReceive.length < 3 )
				{
					Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleDataAfterReceiving()", "The length of arrayReceive is less than 3");
					return;
				}
				
				// Frames whose last byte does not match the XOR of the others are logged and
				// dropped, so no handler ever sees them.
				if ( CheckCheckingCode(arrayReceive) == false )
				{
					Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleDataAfterReceiving()", "Checking Code is wrong");
					return;
				}
				
				HandleCMD(oContext, arrayReceive, byteFromWhere, 
						oimgTemperature, otxtTemperature, otxtEnterMode,
						obtnTemperatureReading,
						otxtCurFreq, otxtCurStrength
						);
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
	}



	private static void HandleCMD(Context oContext, byte[] arrayReceive, byte byteFromWhere,
			ImageView oimgTemperature, TextView otxtTemperature,
			TextView otxtEnterMode, 
			Button obtnTemperatureReading,
			TextView otxtCurFreq, TextView otxtCurStrength
	) {
		try {
			// Each answer handler reads a status flag at BLE_DATA_INDEX_FLAG and its values from
			// index 3 onward. Unlisted opcodes are ignored.
			byte byteCMD = arrayReceive[cCMD.BLE_DATA_INDEX_CMD];
			switch ( byteCMD )
			{
				case cCMD.CMD_FREQ_CTRL_ANS:
					HandleFreqANS( oContext, arrayReceive, byteFromWhere, otxtEnterMode, otxtCurFreq );
					break;
				case cCMD.CMD_MOTOR_CTRL_ANS:
					HandleStrengthANS( oContext, arrayReceive, byteFromWhere, otxtCurStrength, otxtEnterMode );
					break;
				case cCMD.CMD_READ_TEMPERATURE_ANS:
					HandleTemperatureANS(
							oContext, 
							arrayReceive, 
							byteFromWhere, 
							obtnTemperatureReading,
							oimgTemperature, 
							otxtTemperature
					);
					break;	
					
				case cCMD.CMD_READ_MOTOR_STATE_ANS:
					HandleMotorStateANS(oContext, arrayReceive, byteFromWhere, otxtCurFreq, otxtCurStrength);
					break;	
				case cCMD.CMD_READ_DEVICE__TYPE_ANS:
					HandleDeviceTypeANS(arrayReceive);
					break;						
			}		
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleCMD()", oException.getMessage());
		}		
	}	
	
	private static void HandleMotorStateANS(
										Context oContext, byte[] arrayReceive, byte byteFromWhere,
										TextView otxtCurFreq, TextView otxtCurStrength
) {
		try {
			byte byteLen = (byte) arrayReceive.length;
			// Six bytes are needed so that indexes 3 (frequency) and 4 (strength) exist ahead of
			// the checking code.
			if ( byteLen < 6 )
			{
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " HandleMotorStateANS()", " The length of arrayReceive is error.date length:"+byteLen );
				return;
			}
			
			// Answers without the success flag change nothing on screen.
			if ( arrayReceive[cCMD.BLE_DATA_INDEX_FLAG] != cCMD.FLAG_SUCCESS  )
			{
				return;
			}
			
			// 'X' stays as 88, as in HandleFreqANS, so it can equal gbyteFreqNoOfLine.
			byte byteFreq = (byte) (arrayReceive[3] == cConst.FREQ_NO_FOR_LINE_G2 ? arrayReceive[3] : arrayReceive[3]-48);
			// The strength arrives as an ASCII digit, for example 53 ('5') gives 5.
			byte byteStrength = (byte) (arrayReceive[4]-48);
			
			boolean blnValidFreqNo = true;
			// A frequency is valid if it is a digit from 0 to 7 or equals the line frequency
			// chosen by HandleDeviceTypeANS.
			if (   ( byteFreq >= 0 && byteFreq <= 7 )
				 ||	 byteFreq == cVariable.gbyteFreqNoOfLine
			)
			{
				blnValidFreqNo = true;
			}
			else
			{
				blnValidFreqNo = false;		
			}
			
			boolean blnValidStrengthNo = true;
			if ( byteStrength >= cConst.MOTOR_STRENGTH_MIN && byteStrength <= cConst.MOTOR_STRENGTH_MAX )
			{
				blnValidStrengthNo = true;
			}
			else
			{
				blnValidStrengthNo = false;
			}
			
			
			// Only the frequency-control screen shows the motor state; answers for other screens
			// are parsed and then dropped.
			switch ( byteFromWhere )
			{						
				case cConst.FROM_WHERE_FREQ_CTRL:
					if ( otxtCurFreq != null )
					{
						String strMsg = oContext.getString(R.string.freq_current_motor_freq_no);
						if ( blnValidFreqNo )
						{
							strMsg += Integer.toString(byteFreq)+oContext.getString(R.string.unit_of_freq);
						}
						else
						{
							// Invalid values show the raw received byte in parentheses, for
							// example an out-of-range byte 65 shows as "(65)" after the invalid
							// text.
							strMsg += oContext.getString(R.string.invalid)+ "("+arrayReceive[3]+")";							
						}
						otxtCurFreq.setText(strMsg);
						
						strMsg = oContext.getString(R.string.vibrating_strength_with_colon );
						if ( blnValidStrengthNo )
						{
							strMsg += byteStrength+oContext.getString(R.string.gear); 
						}
						else
						{
							 strMsg += oContext.getString(R.string.invalid)+ "("+arrayReceive[4]+")";
						}
						otxtCurStrength.setText(strMsg);					
	
					}
					// The strength line is written again whenever it is valid, also when
					// otxtCurFreq is null and the block above was skipped.
					if ( otxtCurStrength != null && blnValidStrengthNo )
					{
						otxtCurStrength.setText(
							oContext.getString(R.string.vibrating_strength_with_colon )
									+ byteStrength +oContext.getString(R.string.gear) 
							);
					}
					break;
	
			}			
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " HandleMotorStateANS()", oException.getMessage());
		}	
	}	
	
	
	public static void HandleDeviceTypeANS(byte[] arrayReceive)
	{
		try {
			byte byteDeviceType = 0;
			// Shorter answers leave the stored device type and line frequency unchanged.
			if ( (byte) arrayReceive.length >= 5 )
			{
				byte byteFlag = arrayReceive[cCMD.BLE_DATA_INDEX_FLAG];
				if ( byteFlag == cCMD.FLAG_SUCCESS )
				{
					// On success the type is byte 3; on the failure flag, or on any other flag, it
					// stays 0.
					byteDeviceType = arrayReceive[3];
				}
				else 
				{
					if ( byteFlag == cCMD.FLAG_FAILURE )
					{
						byteDeviceType = 0;
					}
				}
				cVariable.HolderSys.gintRecevedDeviceType = byteDeviceType;
				// Types up to 4, including 0 from a failed answer, select the first line
				// frequency; higher types select the second. Bytes of 128 or more are negative as
				// a Java byte and so also select the first.
				if ( byteDeviceType <= 4 )
				{
					cVariable.gbyteFreqNoOfLine = cConst.FREQ_NO_FOR_LINE_G1;
				}
				else
				{
					cVariable.gbyteFreqNoOfLine = cConst.FREQ_NO_FOR_LINE_G2;
				}
				
			}
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " HandleDeviceTypeANS()", oException.getMessage());
		}				
	}	
	
	
	private static void HandleTemperatureANS( Context oContext, byte[] arrayReceive, 
									byte byteFromWhere, 
									Button obtnTemperatureReading,
									ImageView oimgTemperature, TextView otxtTemperature
	) {
		try {
			byte byteLen = (byte) arrayReceive.length;
			// Six bytes are needed for the high byte at index 3, the low byte at index 4 and the
			// checking code.
			if ( byteLen < 6 )
			{
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " HandleTemperatureANS()", " The length of arrayReceive is error.date length:"+byteLen );
				return;
			}			
			
			byte byteFlag = arrayReceive[cCMD.BLE_DATA_INDEX_FLAG];
			
			if ( byteFlag == cCMD.FLAG_SUCCESS )
			{
				// The high byte keeps its sign while the low byte is masked to 0 to 255, so a low
				// byte of 0x9C adds 156 rather than -100.
				int intTempH = arrayReceive[3];
				int intTempL = arrayReceive[4] & 0xFF;
				float fltTemp = 0;
				// The reading is high * 256 + low in tenths of a degree. Example: high 1, low 100 gives
				// 356, shown as 35.6. The low byte is unsigned, so a zero high byte gives 0 to 25.5.
				if ( intTempH == 0 )
				{
					fltTemp = intTempL;
				}
				else
				{
					fltTemp = intTempH * 256 + intTempL;
				}			
				
				// Converts tenths to degrees, rounded to one decimal by FormatFloat.
				fltTemp = cPblFun.FormatFloat((float) (fltTemp/10.0), 1);
				String strTemperature = "";
				String strHtml = "";
				if ( fltTemp < cConst.TEMPERATURE_MIN || fltTemp > cConst.TEMPERATURE_MAX )
				{	
					//For normal, Body temperature of a creature is within this range
					strTemperature = oContext.getResources().getString(R.string.temp_out_of_range);
					// IsOutOfRange must be set before UpdateUIForTemperature runs below, because
					// it reads this flag to choose between the small message markup and the big
					// reading with unit.
					cVariable.HolderTemperature.IsOutOfRange = true;
					strHtml = "<small>" + strTemperature + "</small>";
				}
				else
				{
					strTemperature = cPblFun.FloatToStr(fltTemp);
					cVariable.HolderTemperature.IsOutOfRange = false;
					strHtml = "<big>" + strTemperature + "</big><small>℃</small>";
				}
				

				// The temperature screen writes to its button; the main page logs and refreshes
				// its icon and text; other screens only get the shared reading and text view
				// written below.
				if ( byteFromWhere == cConst.FROM_WHERE_TEMPERATURE )
				{
					if ( obtnTemperatureReading != null )
					{
						cPblFun.HtmlOutputOnButton(obtnTemperatureReading, strHtml);
					}
				}
				else
				{
					if ( byteFromWhere == cConst.FROM_WHERE_MAIN_PAGE )
					{
						if (   cVariable.HolderTemperature.IsOutOfRange == false 
							&& cVariable.giTempDetection.GetTempertureDetectionEnabledStatus() == true )
						{
							// Only in-range readings are logged, and only while temperature
							// detection is enabled, under the current TimepointID.
							cSysFun.InsertNewTemperatureLog(cVariable.HolderTemperature.TimepointID, fltTemp);
						}
						
						UpdateUIForTemperature(
								oContext,
								byteFromWhere,
								oimgTemperature, 
								otxtTemperature, 
								true,
								strTemperature,
								null
						);
					}
				}					
					

				// The formatted reading, or the out-of-range message, is kept for screens that
				// read it later, and the text view is written for every screen that passed one.
				cVariable.HolderTemperature.TemperatureReading = strTemperature;
				if ( otxtTemperature != null )
				{
					cPblFun.HtmlOutput(otxtTemperature, strHtml);	
				}
				

			}
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) +  " HandleTemperatureANS()", oException.getMessage());
		}		
	}

	private static void ShowMediaMode(Context oContext, TextView otxtEnterMode, boolean blnEnteredMode ) {
		try {
			String strMsg = ""; 
			// The failure text always appends the same reason string that the touch, shake and tel
			// failures use.
			if ( blnEnteredMode )
			{
				strMsg = oContext.getResources().getString(R.string.media_entered_media_mode);					
			}
			else
			{
				strMsg = oContext.getResources().getString(R.string.media_failed_to_enter_media_mode) 
						+ " " 
						+ oContext.getResources().getString(R.string.reason)
						+ oContext.getResources().getString(R.string.msg_fail_to_switch_to_freq3)
				;
			} 
			otxtEnterMode.setText(strMsg);
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true)+" ShowMediaMode()", oException.getMessage());
		}			
		
	}	
	
	
	private static void HandleFreqANS(Context oContext, byte[] arrayReceive, byte byteFromWhere,
									TextView otxtEnterMode, TextView otxtCurFreq ) {
		try {
			byte byteLen = (byte) arrayReceive.length;
			// Five bytes are needed so that the frequency at index 3 sits ahead of the checking
			// code.
			if ( byteLen < 5 )
			{
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleDataAfterReceiving()", "The length of arrayReceive is invalid.date length:"+byteLen);
				return;
			}
			byte byteMotorFreq = 0;
			//'X' is kept as is, other frequencies arrive as ASCII digits
			if ( arrayReceive[3] == cConst.FREQ_NO_FOR_LINE_G2 )
			{
				byteMotorFreq = arrayReceive[3];
			}
			else
			{
				byteMotorFreq = (byte) (arrayReceive[3]-48);
			}
			byte byteFlag = arrayReceive[cCMD.BLE_DATA_INDEX_FLAG];
			
			switch ( byteFromWhere )
			{						
				
				// The frequency-control screen shows the reported number whatever the flag says.
				case cConst.FROM_WHERE_FREQ_CTRL:
					if ( otxtCurFreq != null )
					{
						otxtCurFreq.setText(oContext.getString(R.string.freq_current_motor_freq_no)
								+byteMotorFreq
								+oContext.getString(R.string.unit_of_freq));
					}
					break;				
					
				
				case cConst.FROM_WHERE_MEDIA:
					// Media, touch, shake, voice and tel act only when the device reports the line
					// frequency; answers about any other frequency are ignored for those screens.
					if ( byteMotorFreq == cVariable.gbyteFreqNoOfLine )
					{
						switch ( byteFlag )
						{
							case cCMD.FLAG_SUCCESS:
								cVariable.HolderMedia.CurFreqNo = byteMotorFreq;
								// Media mode is entered here only if strength 0 has already been
								// recorded; HandleStrengthANS enters it in the opposite order, so
								// whichever of the two answers arrives second completes the entry,
								// and the entered flag stops it happening twice.
								if ( 	cVariable.HolderMedia.EnteredMediaMode == false
									&& 	cVariable.HolderMedia.CurStrengthNo == 0
								) 
								{
									cVariable.HolderMedia.EnteredMediaMode = true;
									ShowMediaMode( oContext, otxtEnterMode, true );
								}							
								break;
								
							case cCMD.FLAG_FAILURE:	//Failed
								// A failure flag always leaves media mode and shows the failure
								// text, even if the mode was already entered.
								cVariable.HolderMedia.EnteredMediaMode = false;
								ShowMediaMode( oContext, otxtEnterMode, false );
								break;
						}
					}
					break;	
					
					
				case cConst.FROM_WHERE_TOUCH:
					if ( byteMotorFreq == cVariable.gbyteFreqNoOfLine )
					{
						switch (byteFlag)
						{
							case cCMD.FLAG_SUCCESS:
								// Unlike media, touch mode is entered on the success flag alone,
								// without waiting for a strength answer.
								cVariable.HolderTouch.CurFreqNo = byteMotorFreq;
								cVariable.HolderTouch.EnteredMode = true;
								if ( otxtEnterMode != null )
								{
									String strMsg = "<font color=" + cConst.COLOR_LIGHT_PINK + ">";
									strMsg += oContext.getResources().getString(R.string.touch_entered_touch_mode);
									strMsg += "</font>";
									cPblFun.HtmlOutput(otxtEnterMode, strMsg);
								}
								break;
								
							case cCMD.FLAG_FAILURE:	//Failed
								cVariable.HolderTouch.EnteredMode = false;
								if ( otxtEnterMode != null )
								{
									String strMsg = 
											"<font color=" + cConst.COLOR_FOR_FAILURE_INFO_LIGHT_PINK + ">";
									
									strMsg += oContext.getResources().getString(R.string.touch_failed_to_enter_touch_mode) + " " 
											+ oContext.getResources().getString(R.string.reason)
											+ oContext.getResources().getString(R.string.msg_fail_to_switch_to_freq3);
									
									strMsg += "</font>";
									cPblFun.HtmlOutput(otxtEnterMode, strMsg);
								}																
								break;
						}
					}
					break;	
					
					
					
					
					
					
					
				case cConst.FROM_WHERE_SHAKE:
					if ( byteMotorFreq == cVariable.gbyteFreqNoOfLine )
					{
						switch (byteFlag)
						{
							case cCMD.FLAG_SUCCESS:
								cVariable.HolderShake.CurFreqNo = byteMotorFreq;
								cVariable.HolderShake.EnteredMode = true;
								if ( otxtEnterMode != null )
								{
									String strMsg = "<font color=" + cConst.COLOR_LIGHT_PINK + ">";
									strMsg += oContext.getResources().getString(R.string.shake_entered_mode);
									strMsg += "</font>";
									cPblFun.HtmlOutput(otxtEnterMode, strMsg);
								}
								
								break;
								
							case cCMD.FLAG_FAILURE:	//Failed
								cVariable.HolderShake.EnteredMode = false;
								if ( otxtEnterMode != null )
								{
									String strMsg = 
											"<font color=" + cConst.COLOR_FOR_FAILURE_INFO_LIGHT_PINK + ">";
									
									strMsg += oContext.getResources().getString(R.string.shake_failed_to_enter_mode) + " " 
											+ oContext.getResources().getString(R.string.reason)
											+ oContext.getResources().getString(R.string.msg_fail_to_switch_to_freq3);
									
									strMsg += "</font>";
									cPblFun.HtmlOutput(otxtEnterMode, strMsg);
								}								
								break;
						}
					}
					break;						
					
				case cConst.FROM_WHERE_VOICE:
					if ( byteMotorFreq == cVariable.gbyteFreqNoOfLine )
					{
						switch (byteFlag)
						{
							case cCMD.FLAG_SUCCESS:
								// Voice mode only updates its flag; no text is shown for either
								// outcome.
								cVariable.HolderVoice.EnteredMode = true;
								break;
								
							case cCMD.FLAG_FAILURE:	//Failed
								cVariable.HolderVoice.EnteredMode = false;
								break;
						}
					}
					break;						
					
					
					
				case cConst.FROM_WHERE_TEL:
					if ( byteMotorFreq == cVariable.gbyteFreqNoOfLine )
					{
						switch ( byteFlag )
						{
							case cCMD.FLAG_SUCCESS:
								cVariable.HolderTel.EnteredMode = true;	
								// The text is written only while the SIM card is reported OK, so a
								// tel screen without a usable SIM keeps its own message.
								if ( cVariable.HolderTel.SIMCardOK )
								{
									String strMsg = oContext.getResources().getString(R.string.tel_enter_tel_mode);
									otxtEnterMode.setText(strMsg);
								}
								
								break;
								
							case cCMD.FLAG_FAILURE:
								cVariable.HolderTel.EnteredMode = false;
								if ( cVariable.HolderTel.SIMCardOK )
								{
									String strMsg = oContext.getResources().getString(R.string.tel_fail_to_enter_tel_mode) 
											+ " " 
											+ oContext.getResources().getString(R.string.reason)
											+ oContext.getResources().getString(R.string.msg_fail_to_switch_to_freq3)
											;
									otxtEnterMode.setText(strMsg);
								}
								
								break;
						}
					}
					break;
				
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " HandleFreqANS "+oException.getMessage());
		}										
	}


	private static void HandleStrengthANS(Context oContext, byte[] arrayReceive, byte byteFromWhere, 
										TextView otxtCurStrength, TextView otxtEnterMode)
	{
		try {
			byte byteLen = (byte) arrayReceive.length;
			// Five bytes are needed so the strength digit at index 3 sits ahead of the checking
			// code.
			if ( byteLen < 5 )
			{
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleStrengthANS()", "The length of arrayReceive is invalid.date length:"+byteLen);
				return;
			}
			
			byte byteFlag = arrayReceive[cCMD.BLE_DATA_INDEX_FLAG];
			switch ( byteFlag )
			{
				case cCMD.FLAG_SUCCESS:
					// The strength arrives as an ASCII digit, for example 48 ('0') gives 0, the
					// value the media and touch cases look for.
					byte byteStrength = (byte) (arrayReceive[3]-48);
					if ( byteStrength >= cConst.MOTOR_STRENGTH_MIN && byteStrength <= cConst.MOTOR_STRENGTH_MAX )
					{
						switch ( byteFromWhere )
						{
							
							case cConst.FROM_WHERE_FREQ_CTRL:
								if ( otxtCurStrength != null )
								{
									otxtCurStrength.setText(oContext.getString(R.string.vibrating_strength_with_colon )
															+ byteStrength 
															+ oContext.getString(R.string.unit_of_vibrating_strength));
								}
								
								// Frequency-control mode is entered when the device reports the
								// fixed strength and left when it reports the stopping strength;
								// other strengths leave the flag as it was.
								if ( cVariable.HolderFreq.EnterMode == false )
								{
									if ( byteStrength == cConst.FIXED_STRENGTH_NO_FOR_FREQ_CTRL )
									{
										cVariable.HolderFreq.EnterMode = true;
									}
								}
								else
								{
									if ( byteStrength == cConst.MOTOR_STRENGTH_NO_FOR_STOPPING )
									{
										cVariable.HolderFreq.EnterMode = false;
									}									
								}
								
								break;			
								
								
							case cConst.FROM_WHERE_MEDIA:
								// The strength is always recorded, because HandleFreqANS needs
								// CurStrengthNo to be 0 before it can enter media mode.
								cVariable.HolderMedia.CurStrengthNo = byteStrength;
								//Switch from another mode
								if ( 	 cVariable.HolderMedia.EnteredMediaMode == false
									  && byteStrength == 0 
									  && cVariable.HolderMedia.CurFreqNo == cVariable.gbyteFreqNoOfLine  
								)
								{
									cVariable.HolderMedia.EnteredMediaMode = true;
									ShowMediaMode( oContext, otxtEnterMode, true );									
								}
								break;	
								
								
							case cConst.FROM_WHERE_TOUCH:
								// The strength is recorded only while touch mode is not yet
								// entered and the reported strength is 0.
								if (	   cVariable.HolderTouch.EnteredMode == false 
										&& byteStrength == 0 
								)
								{
									cVariable.HolderTouch.CurStrengthNo = byteStrength;
									if ( cVariable.HolderTouch.CurFreqNo == cVariable.gbyteFreqNoOfLine )
									{
									}
									
								}								
								break;									
								
						} 

					}
					else
					{
						// A success flag with an out-of-range strength is logged and shown with
						// the decoded value, for example a raw 60 shows as 12.
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".HandleStrengthANS()", "Motor strength  is invalid.Motor strength:"+byteStrength);
						if ( otxtCurStrength != null )
						{
							otxtCurStrength.setText(oContext.getString(R.string.invalid_motor_strength )
																	+ byteStrength );
						}
						
						
					}
					break;
					
					
				// Any flag other than success, including the failure flag, shows the error-flag
				// text without decoding the strength.
				default:
					if ( otxtCurStrength != null )
					{
						otxtCurStrength.setText(oContext.getString(R.string.return_error_flag ));
					}
					break;
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " HandleFreqANS "+oException.getMessage());
		}					
		
	}	
	
	
	static void UpdateUIForTemperature( 
				Context oContext, 
				byte byteFromWhere, 
				ImageView oimgTemperature, TextView otxtTemperature, 
				boolean blnShowTemperature,
				String strTemperature,
				TextView otxtSapceOfTemperature	
	)
	{
		try {
			boolean blnIsBLEConnected = false;
			boolean blnEnabledTempDetection = false;
			Drawable oDrawableForActivated = null;
			// oContext must not be null: it is used here before any check, and a null would throw,
			// leaving every widget unchanged.
			Drawable oDrawableForDeactivated = oContext.getResources().getDrawable(R.drawable.ic_button_temperature_detection_deactivated);
			// Readiness is checked without a toast; the activated icon and the detection setting
			// are only looked up when the link is ready.
			if ( BluetoothIsOK(oContext, false) == true )
			{
				blnIsBLEConnected = true;
				
				blnEnabledTempDetection = cVariable.giTempDetection.GetTempertureDetectionEnabledStatus();

				// Touch and shake screens use their own activated icon; every other screen uses
				// the default one.
				if (   byteFromWhere == cConst.FROM_WHERE_TOUCH
					|| byteFromWhere == cConst.FROM_WHERE_SHAKE )
				{
					oDrawableForActivated = oContext.getResources().getDrawable(R.drawable.ic_button_temperature_detection_activated_touch);
				}
				else
				{
					oDrawableForActivated = oContext.getResources().getDrawable(R.drawable.ic_button_temperature_detection_activated);
				}					

			}

			
			if ( blnIsBLEConnected )
			{
				if ( blnEnabledTempDetection )
				{
					oimgTemperature.setBackground(oDrawableForActivated);
				}
				else
				{
					oimgTemperature.setBackground(oDrawableForDeactivated);
				}
				
				
				// The icon is shown only after the device has reported a temperature function,
				// which the disconnect handler clears.
				if ( cVariable.HolderSys.gblnHasTemperatureFun )
				{
					oimgTemperature.setVisibility(View.VISIBLE);
				}
				else
				{
					oimgTemperature.setVisibility(View.INVISIBLE);
				}
				
				

				
				if ( blnShowTemperature )
				{
					// An empty reading leaves the text view as it is, so a refresh without a new
					// value does not blank an earlier reading.
					if ( strTemperature.length() > 0 )
					{
						String strHtml = "";
						// Picks the same markup HandleTemperatureANS uses, based on the
						// IsOutOfRange flag it set.
						if ( cVariable.HolderTemperature.IsOutOfRange == false )
						{
							strHtml = "<big>" + strTemperature + "</big><small>℃</small>";
						}
						else
						{
							strHtml = "<small>" + strTemperature + "</small>";
						}
						
						
						// The text is visible only when detection is enabled and the device has a
						// temperature function; in every other case it is written but kept
						// invisible.
						if ( blnEnabledTempDetection )
						{
							if ( cVariable.HolderSys.gblnHasTemperatureFun )
							{
								otxtTemperature.setVisibility(View.VISIBLE);
							}
							else
							{
								otxtTemperature.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							otxtTemperature.setVisibility(View.INVISIBLE);
						}						
						
						
						cPblFun.HtmlOutput(otxtTemperature, strHtml);
						if ( otxtSapceOfTemperature != null )
						{
							cPblFun.HtmlOutput(otxtSapceOfTemperature, strHtml);	
							// The spare view gets the same text but stays INVISIBLE, which still
							// reserves its layout space as if the reading were shown.
							otxtSapceOfTemperature.setVisibility(View.INVISIBLE);
						}
					}
				}
				
			}
			else
			{
				// When not connected, the icon and text are always hidden and cleared, whatever
				// blnShowTemperature says.
				oimgTemperature.setBackground(oDrawableForDeactivated);
				oimgTemperature.setVisibility(View.INVISIBLE);
				
				otxtTemperature.setText("");
				otxtTemperature.setVisibility(View.INVISIBLE);
				if ( otxtSapceOfTemperature != null )
				{
					otxtSapceOfTemperature.setText("");	
					otxtSapceOfTemperature.setVisibility(View.INVISIBLE);
				}
			}
			
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " UpdateUIForTemperature()", oException.getMessage());
		}		
	}	
	
	
	static void UpdateUIForConnection( 
					Context oContext, 
					ImageView oimgBluetooth, 
					boolean blnShowMsgIfDisconnected, 
					byte byteFromWhere
	)
	{
		try {
			
			Drawable oDrawableForBluetooth = null;
			// Only this call can show a toast, and only when blnShowMsgIfDisconnected is true; the
			// icon is made visible in both states.
			if ( BluetoothCtrl.BluetoothIsOK(oContext, blnShowMsgIfDisconnected) == true )
			{
				
				oDrawableForBluetooth = oContext.getResources().getDrawable(R.drawable.ic_button_bluetooth_connected);
			}
			else
			{
				oDrawableForBluetooth = oContext.getResources().getDrawable(R.drawable.ic_button_bluetooth_disconnected);
			}
			oimgBluetooth.setBackground(oDrawableForBluetooth);
			oimgBluetooth.setVisibility(View.VISIBLE);
			
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForConnection()", oException.getMessage());
		}
	}		
		
	static boolean IsSupportedBLE( Context oContext, boolean blnShowMsgIfNotSupported )
	{
		boolean blnIsSupported = false;
		
		try {
			// Returns the cached support flag without querying the adapter again; the toast
			// appears only when support is missing, a message was requested and a context is
			// present.
			blnIsSupported = cVariable.gblnIsSupportedBLE;
			if ( blnIsSupported == false )
			{
				if ( blnShowMsgIfNotSupported == true )
				{
					if ( oContext != null )
					{
						Toast.makeText(oContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnIsSupported;
	}
		
	
	static boolean BluetoothIsOK( Context oContext, boolean blnShowMsgIfAnyWrong )
	{
		boolean blnIsOK = false;
		
		try {
			
			// When BLE is unsupported, IsSupportedBLE shows its own toast, so no not-ready toast
			// follows.
			if ( IsSupportedBLE( oContext, blnShowMsgIfAnyWrong ) == false )
			{
				return false;
			}
			
			// A missing service toasts and returns at once, so the not-ready toast below is not
			// shown twice.
			if (  cVariable.gsBLEService == null )
			{
				if ( oContext != null && blnShowMsgIfAnyWrong )
				{
					Toast.makeText(oContext, R.string.ble_status_not_ready, Toast.LENGTH_SHORT).show();
				}				
				return false;
			}
			else
			{
				// Ready means connected, services discovered and characteristic notification
				// enabled; any one missing leaves blnIsOK false.
				if (   cVariable.gsBLEService.GetConnectionState() == BluetoothProfile.STATE_CONNECTED)
				{
					if ( 	   cVariable.gsBLEService.GetGATTServicesDiscoverd() == true
						&& cVariable.gsBLEService.GetCharacteristicNotification() == true
					)
					{
						blnIsOK = true;
					}
				}
			}
			
			// The not-ready toast covers every case that got past the service check but failed one
			// of the three conditions.
			if ( blnIsOK == false && blnShowMsgIfAnyWrong )
			{
				if ( oContext != null )
				{
					Toast.makeText(oContext, R.string.ble_status_not_ready, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception oException) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), oException.getMessage());
		}
		
		return blnIsOK;
	}	
}
