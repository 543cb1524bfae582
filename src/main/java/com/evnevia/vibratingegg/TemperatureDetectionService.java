package com.evnevia.vibratingegg;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class TemperatureDetectionService extends Service implements TemperatureDetectionInterface {
	private static final String TAG = "(Mylog) TemperatureDetectionService ";
	/**
	 * Static, so the thread, flag and reading state are shared by all service instances and both
	 * implementations.
	 */
	private static Thread moThread = null;
	private static boolean mblnEnabledTempertureDetection = false;
	private static boolean mblnIsReading = false;
	private ServiceBinder moServiceBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return moServiceBinder;
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".onCreate()", e.getMessage());
		}
	}

	@Override
	public void onStart(Intent oIntent, int intStartID) {
		try {
			super.onStart(oIntent, intStartID);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Clearing the flag and interrupting the thread end the loop at once, so a detection
			// enabled again later does not find it still running.
			mblnEnabledTempertureDetection = false;
			if (moThread != null)
				moThread.interrupt();

			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " onDestroy()", e.getMessage());
		}
	}

	public class ServiceBinder extends Binder implements TemperatureDetectionInterface {
		@Override
		public boolean GetTempertureDetectionEnabledStatus() {
			return mblnEnabledTempertureDetection;
		}

		@Override
		public void SetTempertureDetectionEnabled(boolean blnEnabled) {
			mblnEnabledTempertureDetection = blnEnabled;
			if (blnEnabled) {
				StartThread();
			}
		}
	}

	@Override
	public boolean GetTempertureDetectionEnabledStatus() {
		return mblnEnabledTempertureDetection;
	}

	@Override
	public void SetTempertureDetectionEnabled(boolean blnEnabled) {
		mblnEnabledTempertureDetection = blnEnabled;
		if (blnEnabled) {
			StartThread();
		}
	}

	// 在启用了温度检测时，后台一直循环
	private void StartThread() {
		try {
			// The old thread is interrupted, which ends its loop, so only one loop reads.
			if (moThread != null)
				moThread.interrupt();

			moThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mblnIsReading = false;
					// The flag is checked after each sleep, so disabling can take up to one delay
					// to take effect; an interrupt ends the loop at once.
					while (mblnEnabledTempertureDetection) {
						try {
							// 在温度页面，则读取频率提高
							int intDelayMS = cVariable.HolderTemperature.IsInTemperaturePage ? cConst.DELAY_MS_FOR_READING_TEMPERATURE_FAST
									: cConst.DELAY_MS_FOR_READING_TEMPERATURE;
							Thread.sleep(intDelayMS);
							mblnIsReading = false;
							if (mblnEnabledTempertureDetection && !mblnIsReading) {
								mblnIsReading = true;
								BluetoothCtrl.ReadTemperature();
							}
						} catch (InterruptedException e) {
							break;
						} catch (Exception e) {
							mblnIsReading = false;
							Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
						}
					}
				}
			});
			moThread.start();
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " StartThread()", e.getMessage());
		}
	}
}
