/*
 * Boots the app for each test and gives the tests short forms of the Robolectric calls they
 * repeat. startMain always resets first, so static fields and cVariable holders start from known
 * values. The egg and the main controller it builds stay in the static fields egg and main for the
 * tests to use. open(Class) builds its intent from main, so startMain or startConnected must run
 * before it.
 */
package com.evnevia.vibratingegg;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.Egg;
import com.evnevia.vibratingegg.stubs.Phone;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as a user would for a test: the phone stand-in, the egg in range, MainActivity
 * (which binds the services and opens the Bluetooth screen), and on request a connection to the
 * egg through that screen. Resets the static state a previous test left behind.
 */
class TestApp {
    static Egg egg;
    static ActivityController<MainActivity> main;

    static MainActivity startMain(boolean blnHasBLE) {
        // The reset runs before the new phone and egg exist, so nothing left from the last test,
        // such as a sleeping detection thread, acts on them.
        reset();
        Phone.setUp(blnHasBLE);
        egg = new Egg(Phone.adapter());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what MainActivity posted to the main looper while starting.
        idle(0);
        return main.get();
    }

    /** Starts MainActivity and connects to the egg from the Bluetooth screen it opens. */
    static MainActivity startConnected() {
        startMain(true);
        // MainActivity has already started the Bluetooth screen, so its intent is taken from the
        // queue and the screen is built from it.
        BluetoothBLEActivity oBluetooth = open(BluetoothBLEActivity.class, next(main.get()));
        // The egg only advertises once the Bluetooth screen is up, and idle lets the scan result
        // reach the device list, so position 0 is the egg.
        egg.advertise(Phone.adapter());
        idle(0);
        ListView olsv = oBluetooth.findViewById(R.id.lsvDevices_bluetooth);
        shadowOf(olsv).performItemClick(0);
        // Moves the looper clock three seconds ahead for connecting, then checks the link here so
        // that later asserts don't fail for a missing connection.
        idle(3000);
        if (!BluetoothCtrl.BluetoothIsOK(main.get(), false)) {
            throw new AssertionError("the egg did not connect");
        }
        return main.get();
    }

    static Intent next(Activity oFrom) {
        // Returns the next started intent, or null when none is left, and removes it, so each
        // started screen is seen once.
        return shadowOf(oFrom).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> oClass, Intent oIntent) {
        // setup takes the activity through create, start and resume, and idle then runs what those
        // steps posted.
        T oActivity = Robolectric.buildActivity(oClass, oIntent).setup().get();
        idle(0);
        return oActivity;
    }

    static <T extends Activity> T open(Class<T> oClass) {
        return open(oClass, new Intent(main.get(), oClass));
    }

    /** Runs the main looper for the given time, and everything already due. */
    static void idle(long lngMs) {
        // With the main looper paused, idleFor moves its clock ahead by lngMs and runs each task
        // that falls due; idle(0) runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lngMs));
    }

    private static void reset() {
        setStaticField(MainActivity.class, "mblnRegisteredBBRGattUpdateReceiver", false);
        setStaticField(TelDailActivity.class, "mblnRegisteredBBRGattUpdateReceiver", false);
        setStaticField(TelDailActivity.class, "mblnRegisteredBBRAudioRecordAnalyzeService", false);
        setStaticField(TelDailActivity.class, "mblnIsPhoneCalling", false);
        // The BLE service fields go back to no manager, adapter or GATT and a disconnected state,
        // so the next startMain connects from scratch.
        setStaticField(BluetoothBLEService.class, "moBluetoothManager", null);
        setStaticField(BluetoothBLEService.class, "moBluetoothAdapter", null);
        setStaticField(BluetoothBLEService.class, "moBluetoothGatt", null);
        setStaticField(BluetoothBLEService.class, "mintConnectionState", BluetoothBLEService.STATE_DISCONNECTED);
        setStaticField(BluetoothBLEService.class, "mblnGATTServicesDiscoverd", false);
        setStaticField(BluetoothBLEService.class, "mblnEnabledCharacteristicNotification", false);
        setStaticField(AudioRecordAnalyzeService.class, "moAudioRecForMedia", null);
        cVariable.gsBLEService = null;
        cVariable.giAudioRecAnalyze = null;
        cVariable.giTempDetection = null;
        cVariable.gbyteFreqNoOfLine = 3;
        cVariable.HolderFreq.EnterMode = false;
        cVariable.HolderMedia.EnteredMediaMode = false;
        cVariable.HolderMedia.CurFreqNo = 0;
        cVariable.HolderMedia.CurStrengthNo = 100;
        cVariable.HolderMedia.CurIndex = -1;
        cVariable.HolderMedia.CurPlayState = -1;
        cVariable.HolderMedia.CurPlayMode = 0;
        cVariable.HolderMedia.arraylstPlaylist.clear();
        cVariable.HolderMedia.arraylstMediaLib.clear();
        cVariable.HolderShake.EnteredMode = false;
        cVariable.HolderShake.CurFreqNo = 0;
        cVariable.HolderShake.CurStrengthNo = 100;
        cVariable.HolderTouch.EnteredMode = false;
        cVariable.HolderTouch.CurFreqNo = 0;
        cVariable.HolderTouch.CurStrengthNo = 100;
        cVariable.HolderVoice.EnteredMode = false;
        cVariable.HolderTel.EnteredMode = false;
        cVariable.HolderTel.SIMCardOK = false;
        cVariable.HolderTemperature.arraylstTimepoints.clear();
        cVariable.HolderTemperature.PositionOfTimepoints = -1;
        cVariable.HolderTemperature.TemperatureReading = "";
        cVariable.HolderTemperature.IsOutOfRange = false;
        setStaticField(TemperatureDetectionService.class, "mblnEnabledTempertureDetection", false);
        stopDetectionThread();
    }

    /** Ends the temperature detection thread an earlier test left sleeping (up to 60 s). */
    private static void stopDetectionThread() {
        // moThread is null until detection first starts. interrupt wakes the thread from its
        // sleep, and join waits at most 5 s for it to end; if it is still alive after that, the
        // reset carries on.
        Thread oThread = getStaticField(TemperatureDetectionService.class, "moThread");
        if (oThread != null) {
            oThread.interrupt();
            try {
                oThread.join(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
