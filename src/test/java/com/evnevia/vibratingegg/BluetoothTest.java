/*
 * Exercises the Bluetooth LE screen and BluetoothCtrl under Robolectric: scanning and listing
 * advertisers, connecting by tapping a row, the connected-state view, the enable check box, frame
 * checking, the device-type answer and the path for a phone without BLE. Most tests reach the
 * screen through openFromMain and then feed scan results straight to the LeScanCallbacks the
 * adapter holds. Timed behaviour is checked by calling TestApp.idle with a millisecond count
 * before asserting, while texts() steps the main looper one task at a time so every intermediate
 * status can be seen. Results are read from static fields such as
 * BluetoothBLEService.moBluetoothGatt and cVariable as well as from views.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.Egg;
import com.evnevia.vibratingegg.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Starts the main screen with BLE supported, takes the intent it started and opens that
     * screen; the scan test relies on it being the Bluetooth screen with a scan already running.
     */
    private static BluetoothBLEActivity openFromMain() {
        return TestApp.open(BluetoothBLEActivity.class, TestApp.next(TestApp.startMain(true)));
    }

    private static String text(View oView) {
        return ((TextView) oView).getText().toString();
    }

    /** Runs the due tasks one by one, collecting each new text of a view. */
    private static String texts(View oView) {
        // Each pass runs exactly one queued main-looper task and reads the view afterwards, so the
        // first entry is the text after the first task, not the text before any ran; the loop ends
        // when nothing more is due.
        String strSeen = "";
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String strMsg = text(oView);
            // Only a repeat of the last entry is skipped: with texts A, A, B, A the result is
            // "A|B|A|", so a status that comes back later still shows.
            strSeen += strSeen.endsWith(strMsg + "|") ? "" : strMsg + "|";
        }
        return strSeen;
    }

    @Test
    public void scanListsEachEggOnceWithNameOrUnknownAndMacThenStops() {
        BluetoothBLEActivity oScreen = openFromMain();
        assertEquals("Stop scan", text(oScreen.findViewById(R.id.btnScan_bluetooth)));
        assertEquals("Scanning…", text(oScreen.findViewById(R.id.txtMsg_bluetooth)));
        assertEquals(View.VISIBLE, oScreen.findViewById(R.id.progress_bluetooth).getVisibility());
        // An address the egg doesn't use, reported with no scan record so the screen has no name
        // to show for it.
        BluetoothDevice oNameless = Phone.adapter().getRemoteDevice("00:11:22:33:44:66");
        TestApp.egg.advertise(Phone.adapter());
        TestApp.egg.advertise(Phone.adapter());
        // Every registered callback gets the nameless device with an RSSI of -70, as the adapter
        // would deliver a scan hit.
        for (BluetoothAdapter.LeScanCallback oCallback : shadowOf(Phone.adapter()).getLeScanCallbacks()) {
            oCallback.onLeScan(oNameless, -70, new byte[0]);
        }
        TestApp.idle(0);
        ListView olsv = oScreen.findViewById(R.id.lsvDevices_bluetooth);
        shadowOf(olsv).populateItems();
        // The egg advertised twice and the nameless device once, yet there are only two rows: a
        // device already listed isn't added again.
        assertEquals(2, olsv.getChildCount());
        View oRow = olsv.getChildAt(0);
        assertEquals(Egg.NAME, text(oRow.findViewById(R.id.txtDeviceName_lsv_item_bluetooth_device)));
        assertEquals(Egg.MAC, text(oRow.findViewById(R.id.txtMAC_lsv_item_bluetooth_device)));
        oRow = olsv.getChildAt(1);
        assertEquals("Unknown device", text(oRow.findViewById(R.id.txtDeviceName_lsv_item_bluetooth_device)));
        // Once 3000 ms have gone the scan must be over: the button offers a new scan, the spinner
        // hides and no callback is left registered.
        TestApp.idle(3000);
        assertEquals("Scan", text(oScreen.findViewById(R.id.btnScan_bluetooth)));
        assertEquals(View.INVISIBLE, oScreen.findViewById(R.id.progress_bluetooth).getVisibility());
        assertTrue(shadowOf(Phone.adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tappingTheEggConnectsShowsReadyAndClosesTheScreen() {
        BluetoothBLEActivity oScreen = openFromMain();
        TestApp.egg.advertise(Phone.adapter());
        TestApp.idle(0);
        ListView olsv = oScreen.findViewById(R.id.lsvDevices_bluetooth);
        shadowOf(olsv).populateItems();
        shadowOf(olsv).performItemClick(0);
        // Right after the tap nothing queued has run yet, so Bluetooth is not reported ready until
        // texts() drains the connection steps.
        assertFalse(BluetoothCtrl.BluetoothIsOK(oScreen, false));
        // startsWith allows further states after the three asserted ones; the row's own state text
        // shows each connection step in order.
        assertTrue(texts(olsv.getChildAt(0).findViewById(R.id.txtState_bluetooth_device)).startsWith(
                "Connecting…|Getting services…|Connected to " + Egg.NAME + ",services found,notification enabled|"));
        assertTrue(BluetoothCtrl.BluetoothIsOK(oScreen, false));
        assertEquals("Bluetooth is ready", ShadowToast.getTextOfLatestToast());
        assertTrue(oScreen.isFinishing());
    }

    @Test
    public void tappingASecondDeviceWhileTheFirstIsConnectingClosesTheFirstsLink() {
        BluetoothBLEActivity oScreen = openFromMain();
        TestApp.egg.advertise(Phone.adapter());
        for (BluetoothAdapter.LeScanCallback oCallback : shadowOf(Phone.adapter()).getLeScanCallbacks()) {
            oCallback.onLeScan(Phone.adapter().getRemoteDevice("00:11:22:33:44:66"), -70, new byte[0]);
        }
        TestApp.idle(0);
        ListView olsv = oScreen.findViewById(R.id.lsvDevices_bluetooth);
        shadowOf(olsv).populateItems();
        shadowOf(olsv).performItemClick(1);
        // The connection to the first-tapped device is read from the service's static field before
        // the second tap replaces it.
        BluetoothGatt oFirst = getStaticField(BluetoothBLEService.class, "moBluetoothGatt");
        shadowOf(olsv).performItemClick(0);
        TestApp.idle(0);
        // The second tap must close the first link, and the new connection to the egg must still
        // end ready.
        assertTrue(shadowOf(oFirst).isClosed());
        assertTrue(BluetoothCtrl.BluetoothIsOK(oScreen, false));
    }

    @Test
    public void reopenedWhileConnectedItShowsTypeNameMacAndState() {
        TestApp.startConnected();
        // Set before the main screen resumes, so the type it reads from the egg is 2, shown
        // zero-padded to three digits as "Type 002".
        TestApp.egg.deviceType = 2;
        TestApp.main.pause().resume();
        TestApp.idle(500);
        BluetoothBLEActivity oScreen = TestApp.open(BluetoothBLEActivity.class);
        assertEquals(View.VISIBLE, oScreen.findViewById(R.id.linearConnnectedInfo_bluetooth).getVisibility());
        assertEquals(View.GONE, oScreen.findViewById(R.id.lsvDevices_bluetooth).getVisibility());
        assertEquals("Device type: Type 002", text(oScreen.findViewById(R.id.txtDeviceType_bluetooth)));
        assertEquals("Device name: " + Egg.NAME, text(oScreen.findViewById(R.id.txtDeviceName_bluetooth)));
        assertEquals("MAC: " + Egg.MAC, text(oScreen.findViewById(R.id.txtMAC_bluetooth)));
        assertEquals("Status: Connected\nnotification enabled\nBluetooth is ready",
                text(oScreen.findViewById(R.id.txtState_bluetooth)));
    }

    @Test
    public void checkBoxTurnsBluetoothOffAndOnAgainWhichRescans() {
        BluetoothBLEActivity oScreen = openFromMain();
        CheckBox ochk = oScreen.findViewById(R.id.chkEnable_Bluetooth);
        assertTrue(ochk.isChecked());
        ochk.setChecked(false);
        // Unchecking turns the adapter off at once; the messages that follow only appear as queued
        // tasks run in texts().
        assertFalse(Phone.adapter().isEnabled());
        View otxtMsg = oScreen.findViewById(R.id.txtMsg_bluetooth);
        assertEquals("Scanning…|Turning Bluetooth off…|Bluetooth is off|", texts(otxtMsg));
        ochk.setChecked(true);
        assertTrue(Phone.adapter().isEnabled());
        // The list starts with "Bluetooth is off" because that is the text left from before;
        // turning the adapter on starts a new scan by itself.
        assertEquals("Bluetooth is off|Turning Bluetooth on…|Scanning…|", texts(otxtMsg));
        assertEquals("Stop scan", text(oScreen.findViewById(R.id.btnScan_bluetooth)));
    }

    @Test
    public void wrongCheckByteOrShortFrameIsDropped() {
        TextView otxtFreq = new TextView(TestApp.startMain(true));
        byte[] arrayGood = BluetoothCtrl.GetPackingData(cCMD.CMD_FREQ_CTRL_ANS, new byte[] {'s', '5'});
        byte[] arrayWrong = BluetoothCtrl.GetPackingData(cCMD.CMD_FREQ_CTRL_ANS, new byte[] {'s', '6'});
        // One byte of the second packed frame is altered after packing, so its check fails, as the
        // "Checking Code is wrong" log below expects.
        arrayWrong[4]++;
        // Frames are handled in order: good, altered, then the short one; each goes through the
        // same data-available intent a received notification carries.
        for (byte[] arrayFrame : new byte[][] {arrayGood, arrayWrong, {98, 98}}) {
            Intent oIntent = new Intent(BluetoothBLEService.ACTION_DATA_AVAILABLE).putExtra(BluetoothBLEService.EXTRA_DATA, arrayFrame);
            BluetoothCtrl.HandleDataAfterReceiving(TestApp.main.get(), oIntent, cConst.FROM_WHERE_FREQ_CTRL,
                    null, null, null, null, null, otxtFreq, null);
        }
        // The altered frame carries '6', so the text ending in 5 shows that it was dropped and did
        // not overwrite the good one.
        assertEquals("Current frequency: 5", text(otxtFreq));
        String strLogs = "";
        for (ShadowLog.LogItem oItem : ShadowLog.getLogs()) {
            strLogs += oItem.msg + "\n";
        }
        assertTrue(strLogs.contains("Checking Code is wrong"));
        // The short frame {98, 98} would pass the check byte: it stops before the frequency handler.
        assertTrue(strLogs.contains("The length of arrayReceive is less than 3"));
        assertFalse(strLogs.contains("The length of arrayReceive is invalid"));
    }

    @Test
    public void deviceTypeAnswerWithFailFlagStoresTypeZero() {
        TestApp.startConnected();
        // Both fields are seeded with values the answer would not give, so the 0 and 3 asserted
        // below must have been written while handling it.
        cVariable.HolderSys.gintRecevedDeviceType = 7;
        cVariable.gbyteFreqNoOfLine = 'X';
        TestApp.egg.flag = 'f';
        assertTrue(BluetoothCtrl.ReadDeviceType());
        TestApp.idle(0);
        assertEquals(0, cVariable.HolderSys.gintRecevedDeviceType);
        assertEquals(3, cVariable.gbyteFreqNoOfLine);
    }

    @Test
    public void phoneWithoutBleToastsInsteadOfOpeningTheBluetoothScreen() {
        MainActivity oMain = TestApp.startMain(false);
        assertEquals("Bluetooth LE is not supported", ShadowToast.getTextOfLatestToast());
        // Without BLE the main screen starts no other screen on launch.
        assertNull(TestApp.next(oMain));
        // Cleared so the assertion below sees a toast from the icon tap and not the one left from
        // launch.
        ShadowToast.reset();
        oMain.findViewById(R.id.imgBluetooth_main_elvarex).performClick();
        assertEquals("Bluetooth LE is not supported", ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.next(oMain));
    }
}
