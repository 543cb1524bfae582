/*
 * Checks the main screen: the Bluetooth icon and the device-type request after a resume, that each
 * icon starts its own screen, and the About screen. Tests start from TestApp.startMain or
 * startConnected and read the intent the main screen starts with TestApp.next.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.elvarex.mysecretlover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Resource id of the Bluetooth icon's background, which shows connected or disconnected.
     */
    private static int icon(MainActivity oMain) {
        ImageView oimg = oMain.findViewById(R.id.imgBluetooth_main_elvarex);
        return shadowOf(oimg.getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectedIconAndDeviceTypeAskedHalfASecondAfterResumeThenDisconnectedAfterRescan() {
        MainActivity oMain = TestApp.startConnected();
        TestApp.egg.deviceType = 5;
        TestApp.main.pause().resume();
        assertEquals(R.drawable.ic_button_bluetooth_connected, icon(oMain));
        // 499 ms then 1 ms pins the device-type request to exactly 500 ms after resume: still 0
        // just before, 5 right at it.
        TestApp.idle(499);
        assertEquals(0, cVariable.HolderSys.gintRecevedDeviceType);
        TestApp.idle(1);
        assertEquals(5, cVariable.HolderSys.gintRecevedDeviceType);
        assertEquals('X', cVariable.gbyteFreqNoOfLine);
        BluetoothBLEActivity oScreen = TestApp.open(BluetoothBLEActivity.class);
        // Rescanning drops the connection, so the next resume shows the disconnected icon.
        oScreen.findViewById(R.id.btnScan_bluetooth).performClick();
        TestApp.main.pause().resume();
        assertEquals(R.drawable.ic_button_bluetooth_disconnected, icon(oMain));
    }

    @Test
    public void eachIconOpensItsScreen() {
        MainActivity oMain = TestApp.startMain(true);
        // Takes the intent startMain(true) starts on launch, so the loop's first next() returns
        // the Freq screen's intent.
        TestApp.next(oMain);
        int[] arrayIds = {R.id.imgFreq_main_elvarex, R.id.imgMedia_main_elvarex, R.id.imgTouch_main_elvarex,
                R.id.imgShake_main_elvarex, R.id.imgVoice_main_elvarex, R.id.imgLogoTop_main_elvarex,
                R.id.imgBluetooth_main_elvarex};
        Class<?>[] arrayScreens = {FreqActivity.class, MediaActivity.class, TouchActivity.class,
                ShakeActivity.class, VoiceActivity.class, AboutActivity.class, BluetoothBLEActivity.class};
        for (int intI = 0; intI < arrayIds.length; intI++) {
            oMain.findViewById(arrayIds[intI]).performClick();
            assertEquals(arrayScreens[intI].getName(), TestApp.next(oMain).getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsVersionAndRequirementsAndBackCloses() {
        TestApp.startMain(true);
        AboutActivity oAbout = TestApp.open(AboutActivity.class);
        assertEquals("Version: V1.0  2015/10/14",
                ((TextView) oAbout.findViewById(R.id.txtVersion_about_elvarex)).getText().toString());
        assertEquals("Requires Android 4.3 or later with Bluetooth LE",
                ((TextView) oAbout.findViewById(R.id.txtSysRequirement_about_elvarex)).getText().toString());
        oAbout.findViewById(R.id.imgGoback_about_elvarex).performClick();
        assertTrue(oAbout.isFinishing());
    }
}
