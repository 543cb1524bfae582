package com.evnevia.vibratingegg.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.evnevia.vibratingegg.AudioRecordAnalyzeService;
import com.evnevia.vibratingegg.BluetoothBLEService;
import com.evnevia.vibratingegg.TemperatureDetectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the phone the app runs on, set up on Robolectric: external storage mounted (the
 * database lives there), the Bluetooth LE feature present, Bluetooth on, and each service the app
 * binds handed the binder of a real instance of that service, as Android would. The microphone
 * starts silent (see Microphone); the accelerometer is fitted (see Accelerometer).
 */
public class Phone {

    public static void setUp() {
        setUp(true);
    }

    public static void setUp(boolean blnHasBLE) {
        Application oApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(oApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, blnHasBLE);
        adapter().enable();
        Microphone.silence();
        Accelerometer.fit();
        bindable(BluetoothBLEService.class);
        bindable(AudioRecordAnalyzeService.class);
        bindable(TemperatureDetectionService.class);
    }

    public static BluetoothAdapter adapter() {
        Context oContext = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) oContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static void bindable(Class<? extends Service> oClass) {
        Application oApp = RuntimeEnvironment.getApplication();
        Intent oIntent = new Intent(oApp, oClass);
        // The service is created here, before anything binds, and this one binder is handed out on
        // every bind, whereas Android creates a service only when it is first bound or started.
        Service oService = Robolectric.setupService(oClass);
        shadowOf(oApp).setComponentNameAndServiceForBindServiceForIntent(
                oIntent, new ComponentName(oApp, oClass), oService.onBind(oIntent));
    }
}
