package com.evnevia.vibratingegg.stubs;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Stand-in for the phone's Bluetooth switch: turning the adapter on or off sends the
 * ACTION_STATE_CHANGED broadcasts a phone sends, which Robolectric's adapter does not.
 * Registered for every test in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean enable() {
        boolean blnWasOn = isEnabled();
        boolean blnResult = super.enable();
        if (!blnWasOn) {
            sendState(BluetoothAdapter.STATE_TURNING_ON);
            sendState(BluetoothAdapter.STATE_ON);
        }
        return blnResult;
    }

    @Implementation
    protected boolean disable() {
        boolean blnWasOn = isEnabled();
        boolean blnResult = super.disable();
        if (blnWasOn) {
            sendState(BluetoothAdapter.STATE_TURNING_OFF);
            sendState(BluetoothAdapter.STATE_OFF);
        }
        return blnResult;
    }

    private static void sendState(int intState) {
        // Only EXTRA_STATE is set, and the broadcast goes out inside enable or disable; a phone
        // also sends EXTRA_PREVIOUS_STATE and changes state after the call has returned.
        Intent oIntent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        oIntent.putExtra(BluetoothAdapter.EXTRA_STATE, intState);
        RuntimeEnvironment.getApplication().sendBroadcast(oIntent);
    }
}
