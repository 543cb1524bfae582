/*
 * Runs a screen that scans for Bluetooth LE devices for up to three seconds, lists them, and
 * connects to the one the user taps through the shared service held in cVariable.gsBLEService.
 * onCreate runs InitBluetooth before InitCtrls, because the controls read mBluetoothAdapter to set
 * the checkbox and to decide whether to start a scan. Connection progress comes back as broadcasts
 * to mGattUpdateReceiver, which writes it into the tapped row's status text and closes the screen
 * once characteristic notification is enabled. Adapter on/off changes arrive at bbrBluetoothState,
 * and an adapter that turns on starts a scan. State is shared with the rest of the app through
 * static fields in cVariable.HolderSys.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BluetoothBLEActivity extends Activity
{
	/**
	 * Log tag prefix; each log call appends a timestamp and the function name to it.
	 */
	private static final String TAG = "(Mylog) BluetoothBLEActivity ";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until a stop. The button handler, item click, delayed stop task and
	 * onDestroy read it to decide whether stopLeScan is needed.
	 */
	private boolean mblnScanning;
	/**
	 * Created in InitCtrls on the UI thread, so the delayed stop task posted to it also runs on
	 * the UI thread.
	 */
	private Handler moHandlerScan;
	/**
	 * Milliseconds. A scan started by scanLeDevice(true) ends after at most 3000 ms unless it is
	 * stopped earlier.
	 */
	private static final long SCAN_PERIOD = 3000;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	/**
	 * Gets one map per scan callback, holding the name and MAC. getView later adds the row's
	 * status TextView under KEY_CONNECTION_STATE, and the item click reads it back by the same
	 * position.
	 */
	ArrayList<HashMap<String, Object>> marraylistHashMapListview = new ArrayList<HashMap<String, Object>>();
	private static final String KEY_MAC = "KEY_MAC";
	private static final String KEY_DEVICE_NAME = "KEY_DEVICE_NAME";
	private static final String KEY_CONNECTION_STATE = "KEY_CONNECTION_STATE";
	/**
	 * Status text of the row last tapped with a successful connect call. It stays null until then,
	 * which is why the GATT receiver checks it before writing.
	 */
	private TextView motxtCurConnectionState = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{

			super.onCreate(savedInstanceState);
			setContentView(R.layout.bluetooth2);
			 
			// Must come before InitCtrls, which reads mBluetoothAdapter. If BLE is unsupported,
			// the adapter stays null and the null checks elsewhere skip Bluetooth work.
			InitBluetooth();
			InitCtrls();

			 
			// False means "not scanning", so the connected-device panel appears only if the
			// service already reports a connection and the adapter is on. Otherwise the device
			// list is shown.
			SetCtrlsVisible(false);

			// Cleared again in onDestroy, so the flag is true only while this screen exists.
			cVariable.HolderSys.BluetoothBLEActivityIsRunning = true;
		}
		catch (Exception e)
		{
			String strFunName = " onCreate() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Chooses between the connected-device panel and the scan list. Passing true always shows the
	 * list. Passing false shows the panel only when the connection state is STATE_CONNECTED and
	 * the adapter is enabled. For example, if the adapter is off, false still shows the list.
	 */
	private void SetCtrlsVisible(boolean blnIsScanning)
	{
		try
		{
			LinearLayout oLinearConnectedDevice = (LinearLayout) findViewById(R.id.linearConnnectedInfo_bluetooth);
			ListView olsv = (ListView) findViewById(R.id.lsvDevices_bluetooth);

			Resources oRec = getResources();

			// 2: connected
			if (cVariable.gsBLEService.GetConnectionState() == BluetoothProfile.STATE_CONNECTED && blnIsScanning == false && mBluetoothAdapter.isEnabled())
			{
				oLinearConnectedDevice.setVisibility(View.VISIBLE);
				olsv.setVisibility(View.GONE);

				TextView otxtDeviceType = (TextView) findViewById(R.id.txtDeviceType_bluetooth);
				// The device type number kept in HolderSys becomes text through
				// getDeviceTypeDescFromFile. scanLeDevice resets it to 0, which maps to the
				// default description.
				otxtDeviceType.setText(oRec.getString(R.string.ble_device_type) + getDeviceTypeDescFromFile(cVariable.HolderSys.gintRecevedDeviceType));

				TextView otxtDeviceName = (TextView) findViewById(R.id.txtDeviceName_bluetooth);
				otxtDeviceName.setText(oRec.getString(R.string.ble_device_name) + cVariable.gsBLEService.GetConnectedDeviceName());

				TextView otxtMAC = (TextView) findViewById(R.id.txtMAC_bluetooth);
				otxtMAC.setText(oRec.getString(R.string.ble_mac) + cVariable.gsBLEService.GetConnectedMAC());

				TextView otxtConnectionState = (TextView) findViewById(R.id.txtState_bluetooth);
				// Built as HTML with br and font tags and rendered by cPblFun.HtmlOutput, so
				// failure lines can be shown in red.
				String strStateHtml = oRec.getString(R.string.status_with_colon) + oRec.getString(R.string.ble_connected);

				if (cVariable.gsBLEService.GetCharacteristicNotification())
					strStateHtml += "<br>  " + oRec.getString(R.string.ble_succesfully_enabled_char_notification);
				else
					strStateHtml += "<br><font color='red'>  " + oRec.getString(R.string.ble_unsuccesfully_enabled_char_notification_only) + "</font>";

				// The OK line needs both services discovered and notification enabled. For
				// example, if services were found but notification failed, both added lines are
				// red, the second asking for a reconnect.
				if (cVariable.gsBLEService.GetGATTServicesDiscoverd() && cVariable.gsBLEService.GetCharacteristicNotification())
					strStateHtml += "<br>  " + oRec.getString(R.string.ble_status_ok);
				else
					strStateHtml += "<br><font color='red'>  " + oRec.getString(R.string.ble_need_to_reconnect) + "</font>";

				cPblFun.HtmlOutput(otxtConnectionState, strStateHtml);

			}
			else
			{
				oLinearConnectedDevice.setVisibility(View.GONE);
				olsv.setVisibility(View.VISIBLE);
			}

		}
		catch (Exception e)
		{
			String strFunName = "SetCtrlsVisible()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/** 初始化蓝牙适配器并注册广播接收器。 */
	private void InitBluetooth()
	{
		try
		{
			// 检查是否支持BLE
			if (!cVariable.gblnIsSupportedBLE)
			{
				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// 初始化蓝牙适配器
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();

				// 检查设备是否支持蓝牙
				if (mBluetoothAdapter == null)
				{
					Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
					return;
				}

				IntentFilter oFilter = new IntentFilter();
				// ACTION_STATE_CHANGED delivers adapter on/off transitions to bbrBluetoothState.
				oFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				// Both receivers are registered only when the adapter is non-null. onDestroy
				// unregisters them under the same condition, so registration and unregistration
				// stay paired.
				registerReceiver(bbrBluetoothState, oFilter);
				registerReceiver(mGattUpdateReceiver, GattUpdateIntentFilter());
			}
		}
		catch (Exception e)
		{
			String strFunName = "InitBluetooth()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps type numbers 1 to 30 to string resources device_type_001 to device_type_030. Any other
	 * value, including 0 and negatives, maps to device_type_000. For example, 7 gives
	 * device_type_007. The result stays empty only if the resource lookup throws.
	 */
	private String getDeviceTypeDescFromFile(int intDeviceTypeID)
	{
		String strDeviceTypeDesc = "";
		try
		{
			switch (intDeviceTypeID)
			{
			case 1:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_001);
				break;
			case 2:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_002);
				break;
			case 3:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_003);
				break;
			case 4:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_004);
				break;
			case 5:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_005);
				break;
			case 6:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_006);
				break;
			case 7:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_007);
				break;
			case 8:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_008);
				break;
			case 9:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_009);
				break;
			case 10:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_010);
				break;
			case 11:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_011);
				break;
			case 12:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_012);
				break;
			case 13:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_013);
				break;
			case 14:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_014);
				break;
			case 15:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_015);
				break;
			case 16:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_016);
				break;
			case 17:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_017);
				break;
			case 18:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_018);
				break;
			case 19:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_019);
				break;
			case 20:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_020);
				break;
			case 21:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_021);
				break;
			case 22:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_022);
				break;
			case 23:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_023);
				break;
			case 24:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_024);
				break;
			case 25:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_025);
				break;
			case 26:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_026);
				break;
			case 27:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_027);
				break;
			case 28:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_028);
				break;
			case 29:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_029);
				break;
			case 30:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_030);
				break;
			default:
				strDeviceTypeDesc = getApplicationContext().getResources().getString(R.string.device_type_000);
				break;

			}
		}
		catch (Exception e)
		{
			String strError = TAG + " getDeviceTypeDescFromFile " + cPblFun.GetCurrentDateTime(true) + e.getMessage();
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
		return strDeviceTypeDesc;
	}

	private void InitCtrls()
	{
		try
		{
			// Created before any call to scanLeDevice, which posts its stop task to this handler.
			moHandlerScan = new Handler();

			// 获取progressbar
			mprogressbar = (ProgressBar) findViewById(R.id.progress_bluetooth);
			mprogressbar.setVisibility(View.INVISIBLE);

			molsvDevices = (ListView) findViewById(R.id.lsvDevices_bluetooth);
			mLeDeviceListAdapter = new LeDeviceListAdapter();
			molsvDevices.setAdapter(mLeDeviceListAdapter);

			// A tap stops any running scan, then asks the shared service to connect to the tapped
			// device's MAC and name.
			molsvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int intPosition, long id)
				{
					try
					{
						// ArrayList.get throws on a bad position rather than returning null; the
						// catch below handles that case.
						BluetoothDevice oDevice = mLeDeviceListAdapter.getDevice(intPosition);
						if (oDevice == null)
							return;

						// Stopping here leaves the delayed stop task queued, so it later calls
						// stopLeScan again and resets the button text and message.
						if (mblnScanning)
						{
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							mblnScanning = false;
						}

						mprogressbar.setVisibility(View.INVISIBLE);

						String strDeviceName = oDevice.getName();
						String strMAC = oDevice.getAddress();
				 
						// Connecting to device.
						if (cVariable.gsBLEService.connect(strMAC, strDeviceName))
						{
							String strMsg = getResources().getString(R.string.ble_Connecting);
							// Reads the TextView that getView stored for this same position.
							motxtCurConnectionState = (TextView) marraylistHashMapListview.get(intPosition).get(KEY_CONNECTION_STATE);
							motxtCurConnectionState.setVisibility(View.VISIBLE);
							motxtCurConnectionState.setText(strMsg);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Fail to connect to :" + strMAC, Toast.LENGTH_SHORT).show();

						}

					}
					catch (Exception e)
					{
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " molsvDevices.setOnItemClickListener", e.getMessage());
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}
			});

			motxtMsg = (TextView) findViewById(R.id.txtMsg_bluetooth);

			mobtnScanDevice = (Button) findViewById(R.id.btnScan_bluetooth);
			// Toggles scanning. When starting, it first syncs the checkbox with the real adapter
			// state and asks for the adapter to be on. The scan starts here only if the adapter
			// was already on. Otherwise, for example with the adapter off, enable() runs, the
			// later STATE_ON broadcast reaches bbrBluetoothState, and that starts the scan.
			mobtnScanDevice.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						if (mblnScanning)
							scanLeDevice(false);
						else
						{
							boolean blnBluetoothEnabled = mBluetoothAdapter.isEnabled();
							// setChecked with a changed value fires the checkbox listener. That
							// listener clears the list and calls EnableBluetooth with the
							// adapter's current state, so the adapter is not toggled.
							if (blnBluetoothEnabled != mchkTurnOnBluetooth.isChecked())
								mchkTurnOnBluetooth.setChecked(mBluetoothAdapter.isEnabled());

							EnableBluetooth(true);

							if (blnBluetoothEnabled)
								scanLeDevice(true);
						}
					}
					catch (Exception e)
					{
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " mobtnScanDevice.setOnClickListener", e.getMessage());
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}

			});

			mchkTurnOnBluetooth = (CheckBox) findViewById(R.id.chkEnable_Bluetooth);
			// Clears the list and turns the adapter on or off to match the box. Turning it off
			// also shows the list through EnableBluetooth.
			mchkTurnOnBluetooth.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{

					// A final copy so the Runnable below can read it.
					final boolean blnIsChecked = isChecked;
					try
					{
						// 检查设备是否支持蓝牙
						if (mBluetoothAdapter != null)
						{

							mprogressbar.setVisibility(View.INVISIBLE);

							// The listener already runs on the UI thread, so runOnUiThread
							// executes the Runnable immediately.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ClearAdapter();
									EnableBluetooth(blnIsChecked);
								}
							});
						}
					}
					catch (Exception e)
					{
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " ochkTurnOnBluetooth.setOnCheckedChangeListener", e.getMessage());
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}
			});

			// The checkbox listener is already attached, so a change made by setChecked here runs
			// it. An automatic scan starts only when the adapter is on and no connection exists,
			// so an existing connection is kept and shown in the panel.
			if (mBluetoothAdapter != null)
			{
				boolean blnBluetoothEnabled = mBluetoothAdapter.isEnabled();
				mchkTurnOnBluetooth.setChecked(mBluetoothAdapter.isEnabled());

				if (blnBluetoothEnabled && cVariable.gsBLEService.GetConnectionState() != BluetoothProfile.STATE_CONNECTED)
					scanLeDevice(true);
			}

			// finish leads to onDestroy, which stops any scan and unregisters the receivers.
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_bluetooth);
			oimgGoback.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		catch (Exception e)
		{
			String strFunName = " InitCtrls() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The label follows mblnScanning, so callers change the flag first and call this afterward.
	 */
	private void ChangeButtonText()
	{
		try
		{
			if (mblnScanning)
				mobtnScanDevice.setText(R.string.button_stop_scan);
			else
				mobtnScanDevice.setText(R.string.button_scan_device);
		}
		catch (Exception e)
		{
			String strFunName = " ChangeButtonText() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Empties the device list and sets the adapter again so the ListView redraws with no rows.
	 */
	private void ClearAdapter()
	{
		try
		{
			if (mLeDeviceListAdapter != null)
			{
				 
				mLeDeviceListAdapter.clear();
				molsvDevices.setAdapter(mLeDeviceListAdapter);
			}
		}
		catch (Exception e)
		{
			String strFunName = " ClearAdapter() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * enable() and disable() only request the change; the result arrives later as
	 * ACTION_STATE_CHANGED. Calling with true while the adapter is already on does nothing.
	 * Calling with false always switches to the list view, even if the adapter was already off.
	 */
	private void EnableBluetooth(boolean blnIsEnabled)
	{
		try
		{
			// 检查设备是否支持蓝牙
			if (mBluetoothAdapter == null)
			{
				Toast.makeText(getApplicationContext(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (blnIsEnabled)
				{
					// 确保设备上打开蓝牙。
					if (!mBluetoothAdapter.isEnabled())
						mBluetoothAdapter.enable();
				}
				else
				{
					// 确保设备上关闭蓝牙。
					if (mBluetoothAdapter.isEnabled())
						mBluetoothAdapter.disable();

					SetCtrlsVisible(true);
				}
			}
		}
		catch (Exception e)
		{
			String strFunName = " EnableBluetooth() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Stops an active scan and removes both receivers before the activity goes away.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			// Receivers exist only when the adapter is non-null, so they are unregistered under
			// the same check.
			if (mBluetoothAdapter != null)
			{
				// 同时确保没有进一步扫描。
				if (mblnScanning)
				{
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					mblnScanning = false;
				}

				unregisterReceiver(bbrBluetoothState);
				unregisterReceiver(mGattUpdateReceiver);
			}

			cVariable.HolderSys.BluetoothBLEActivityIsRunning = false;

			super.onDestroy();
		}
		catch (Exception e)
		{
			String strFunName = " onDestroy() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void ShowHintForConnectingDevice()
	{
		try
		{
			if (mLeDeviceListAdapter != null)
				mLeDeviceListAdapter.getCount();
		}
		catch (Exception e)
		{
			String strFunName = " ShowHintForConnectingDevice() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 扫描设备
	 * 
	 * @param blnIsEnabled
	 */
	private void scanLeDevice(final boolean blnIsEnabled)
	{
		try
		{
			SetCtrlsVisible(blnIsEnabled);

			if (blnIsEnabled)
			{
				mprogressbar.setVisibility(View.VISIBLE);

				// Reset so the connected panel shows the default type until a new device reports
				// its type.
				cVariable.HolderSys.gintRecevedDeviceType = 0;
				cVariable.HolderSys.gintCurDeviceType = 0;

				cVariable.HolderSys.gblnHasTemperatureFun = false;
				// StopMotor is called before disconnect, so it runs while the service still
				// reports a connection.
				if (cVariable.gsBLEService.GetConnectionState() == BluetoothProfile.STATE_CONNECTED)
				{
					cVariable.HolderFreq.EnterMode = false;

					BluetoothCtrl.StopMotor(getApplicationContext());

					cVariable.gsBLEService.disconnect();
				}

				ClearAdapter();

				// 在给定时间后停止扫描。
				// A stop task left from an earlier scan is dropped first.
				moHandlerScan.removeCallbacksAndMessages(null);
				// After SCAN_PERIOD this clears the flag, stops the scan, and resets the button,
				// message and progress bar, whether or not a device was found.
				moHandlerScan.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mblnScanning = false;

						mBluetoothAdapter.stopLeScan(mLeScanCallback);

						ChangeButtonText();

						ShowHintForConnectingDevice();

						motxtMsg.setText("");
						mprogressbar.setVisibility(View.INVISIBLE);
					}
				}, SCAN_PERIOD);

				// Set before startLeScan, so the button and item click already see the scan as
				// running when results arrive.
				mblnScanning = true;

				mBluetoothAdapter.startLeScan(mLeScanCallback);
				motxtMsg.setText(R.string.ble_scanning_device);
			}
			else
			{
				// Stop path. The delayed task, if one is still queued, runs later and repeats the
				// same resets.
				mprogressbar.setVisibility(View.INVISIBLE);

				mblnScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				motxtMsg.setText("");

				ShowHintForConnectingDevice();
			}

			ChangeButtonText();

		}
		catch (Exception e)
		{
			String strFunName = "scanLeDevice()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
			Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ListView适配器，显示BLE设备列表
	 */
	private class LeDeviceListAdapter extends BaseAdapter
	{
		private ArrayList<BluetoothDevice> mLeDevices;
		private LayoutInflater mInflator;

		public LeDeviceListAdapter()
		{
			try
			{
				mLeDevices = new ArrayList<BluetoothDevice>();
				mInflator = BluetoothBLEActivity.this.getLayoutInflater();
			}
			catch (Exception e)
			{
				String strFunName = "LeDeviceListAdapter()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
				Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * contains uses BluetoothDevice.equals, which compares addresses. A device that advertises
		 * many times during one scan is therefore listed once.
		 */
		public void addDevice(BluetoothDevice device)
		{
			if (!mLeDevices.contains(device))
			{
				mLeDevices.add(device);
			}

		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		 */
		public BluetoothDevice getDevice(int position)
		{
			return mLeDevices.get(position);
		}

		public void clear()
		{
			mLeDevices.clear();
		}

		@Override
		public int getCount()
		{
			return mLeDevices.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mLeDevices.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getView(int intPst, View view, ViewGroup viewGroup)
		{

			try
			{
				 
				ViewHolder viewHolder;
				if (view == null)
				{
					view = mInflator.inflate(R.layout.bluetooth_lsv_item, null);
					viewHolder = new ViewHolder();
					viewHolder.deviceName = (TextView) view.findViewById(R.id.txtDeviceName_lsv_item_bluetooth_device);
					viewHolder.deviceAddress = (TextView) view.findViewById(R.id.txtMAC_lsv_item_bluetooth_device);
					viewHolder.ConnectionState = (TextView) view.findViewById(R.id.txtState_bluetooth_device);

					view.setTag(viewHolder);
				}
				else
				{
					viewHolder = (ViewHolder) view.getTag();
				}

				// 保存该行的状态TextView，供连接时显示状态
				marraylistHashMapListview.get(intPst).put(KEY_CONNECTION_STATE, (TextView) view.findViewById(R.id.txtState_bluetooth_device));

				BluetoothDevice device = mLeDevices.get(intPst);
				final String deviceName = device.getName();
				String strDeviceNameWithDeviceType = deviceName;

				if (deviceName != null && deviceName.length() > 0)
				{
					viewHolder.deviceName.setText(strDeviceNameWithDeviceType);
				}
				else
					viewHolder.deviceName.setText(R.string.unknown_device);

				viewHolder.deviceAddress.setText(device.getAddress());

			}
			catch (Exception e)
			{

				String strFunName = "LeDeviceListAdapter.getView()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
				Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			return view;
		}
	}

	/**
	 * Caches a row's child views in the view's tag, so a reused row skips repeated findViewById
	 * calls.
	 */
	static class ViewHolder
	{
		TextView deviceName;
		TextView deviceAddress;
		TextView ConnectionState;

	}

	/**
	 * 这个接口的回调，此接口提供BLE设备扫描结果。
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						mLeDeviceListAdapter.addDevice(device);

						// getName can be null for a device without a cached name; the map stores
						// it as is.
						String strDeviceNameWithDeviceType = device.getName();

						HashMap<String, Object> oMap = new HashMap<String, Object>();
						oMap.put(KEY_DEVICE_NAME, strDeviceNameWithDeviceType);
						oMap.put(KEY_MAC, device.getAddress());  

						marraylistHashMapListview.add(oMap);

						// Redraws the list, and getView then records each row's status TextView.
						mLeDeviceListAdapter.notifyDataSetChanged();

					}
					catch (Exception e)
					{
						String strFunName = "mLeScanCallback.onLeScan()";
						Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
						Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	};

	/**
	 * Assigned in InitCtrls. The scan code and both receivers use them, so they are null before
	 * InitCtrls runs.
	 */
	private Button mobtnScanDevice;
	private TextView motxtMsg;
	private ProgressBar mprogressbar;

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		// Events are ignored when the adapter is missing or off. Otherwise each GATT event writes
		// a status message into the remembered row.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strMsg;
			String strFunName = "mGattUpdateReceiver.onReceive()";
			boolean blnNeedToCloseActivity = false;
			Resources oRes = getResources();
			try
			{
				if (mBluetoothAdapter == null)
					return;

				if (!mBluetoothAdapter.isEnabled())
				{

					Log.i(TAG, strFunName + "  mBluetoothAdapter.isEnabled():" + mBluetoothAdapter.isEnabled());
					return;
				}

				final String action = intent.getAction();

				// These action strings must match the ones added in
				// GattUpdateIntentFilter and the ones the service broadcasts, or the events never
				// arrive.
				if (BluetoothBLEService.ACTION_GATT_CONNECTED.equals(action))
				{
					if (motxtCurConnectionState != null)
					{
						strMsg = oRes.getString(R.string.ble_getting_services_char_list);
						motxtCurConnectionState.setText(strMsg);
					}
				}
				else if (BluetoothBLEService.ACTION_GATT_DISCONNECTED.equals(action))
				{
					if (motxtCurConnectionState != null)
					{
						strMsg = oRes.getString(R.string.ble_disconnected);
						motxtCurConnectionState.setText(strMsg);
					}
				}
				else if (BluetoothBLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
				{

					if (motxtCurConnectionState != null)
					{
						strMsg = oRes.getString(R.string.ble_connected) + "," + oRes.getString(R.string.ble_succesfully_getting_services_char_list);
						motxtCurConnectionState.setText(strMsg);
					}

					Log.i(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, "BluetoothBLEService.ACTION_GATT_SERVICES_DISCOVERED");

					// 启用特征通知，以接收BLE设备的数据。
					if (cVariable.gsBLEService.EnabledCharacteristicNotification())
					{
						strMsg = oRes.getString(R.string.ble_connected_to_device) + cVariable.gsBLEService.GetConnectedDeviceName() + "," + oRes.getString(R.string.ble_succesfully_getting_services_char_list) + ","
								+ oRes.getString(R.string.ble_succesfully_enabled_char_notification);

						blnNeedToCloseActivity = true;
					}
					else
						strMsg = oRes.getString(R.string.ble_unsuccesfully_enabled_char_notification_with_reconnect);

					if (motxtCurConnectionState != null)
						motxtCurConnectionState.setText(strMsg);

				}
				else if (BluetoothBLEService.ACTION_DATA_AVAILABLE.equals(action))
				{

				}

			}
			catch (Exception e)
			{

				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + strFunName, e.getMessage());
				Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();

			}

			// Placed after the catch, so once notification is enabled the activity shows the OK
			// toast and closes, even if setting the row text then threw.
			if (blnNeedToCloseActivity)
			{
				strMsg = oRes.getString(R.string.ble_status_ok);
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
				finish();

			}

		}
	};

	private CheckBox mchkTurnOnBluetooth;

	/**
	 * Reacts to adapter transitions by showing a message. STATE_ON also starts a scan, which
	 * completes the scan button's enable-then-scan flow.
	 */
	private BroadcastReceiver bbrBluetoothState = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context oContext, Intent oIntent)
		{
			try
			{
				String strStateExtra = BluetoothAdapter.EXTRA_STATE;
				// A missing extra gives -1, which matches no case, so nothing happens.
				int intState = oIntent.getIntExtra(strStateExtra, -1);
				String strMsg;
				switch (intState)
				{
				case (BluetoothAdapter.STATE_TURNING_ON):
					strMsg = getResources().getString(R.string.ble_turning_on);
					motxtMsg.setText(strMsg);
					break;
				case (BluetoothAdapter.STATE_ON):
					strMsg = getResources().getString(R.string.ble_turned_on);
					motxtMsg.setText(strMsg);
					scanLeDevice(true);
					break;
				case (BluetoothAdapter.STATE_TURNING_OFF):
					strMsg = getResources().getString(R.string.ble_turning_off);
					motxtMsg.setText(strMsg);
					break;
				case BluetoothAdapter.STATE_OFF:
					strMsg = getResources().getString(R.string.ble_turned_off);
					motxtMsg.setText(strMsg);
					break;
				}

			}
			catch (Exception e)
			{
				String strFunName = " bbrBluetoothState() ";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strFunName + e.getMessage());
				Toast.makeText(getApplicationContext(), strFunName + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Lists the four service actions mGattUpdateReceiver handles. It is static because it uses no
	 * instance state.
	 */
	private static IntentFilter GattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothBLEService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothBLEService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothBLEService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothBLEService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	/**
	 * Assigned in InitCtrls. ClearAdapter uses it to set the adapter again.
	 */
	private ListView molsvDevices;

}
