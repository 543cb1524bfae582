package com.evnevia.vibratingegg.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE vibrating egg. It shows up in the app's LE scan, accepts the
 * GATT connection (service fff0: fff1 notifies, fff2 is written), and answers each frame written
 * to fff2 with a notification on fff1 computed from it. Frames are
 * [length, opcode, data..., xor of all earlier bytes]; an answer's opcode is the request's plus
 * one, followed by the flag. It keeps what it was told, so a test can read the motor's state.
 */
public class Egg {
    public static final String NAME = "V. EGG";
    public static final String MAC = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID RECEIVER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID SENDER = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Frequency as last received: 1..7, or the raw byte ('X') it was sent as; -1 before any. */
    public int frequency = -1;
    /** Strength as last received, 0..7; -1 before any. */
    public int strength = -1;
    public int deviceType = 1;
    /** Body temperature in tenths of a degree, e.g. 365 for 36.5. */
    public int temperatureTenths = 365;
    /** 's' for success; 'f' makes every answer report failure. */
    public char flag = 's';
    public final BluetoothDevice device;

    public Egg(BluetoothAdapter oAdapter) {
        device = oAdapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Answers the scans that are running, as an advertising egg in range would. */
    public void advertise(BluetoothAdapter oAdapter) {
        for (BluetoothAdapter.LeScanCallback oCallback : shadowOf(oAdapter).getLeScanCallbacks()) {
            // The scan record handed over is empty and the RSSI fixed at -50, where a real
            // advertisement carries its data bytes.
            oCallback.onLeScan(device, -50, new byte[0]);
        }
    }

    private void accept(BluetoothGatt oGatt) {
        BluetoothGattService oService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic oReceiver = new BluetoothGattCharacteristic(RECEIVER,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        oReceiver.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic oSender = new BluetoothGattCharacteristic(SENDER,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        oService.addCharacteristic(oReceiver);
        oService.addCharacteristic(oSender);
        ShadowBluetoothGatt oShadow = shadowOf(oGatt);
        oShadow.addDiscoverableService(oService);
        oShadow.allowCharacteristicNotification(oReceiver);
        oShadow.setGattCallback(new Link(oShadow.getGattCallback(), oReceiver));
        // A real link comes up after connectGatt has returned.
        new Handler(Looper.getMainLooper()).post(oGatt::connect);
    }

    /** The answer to one frame, or null for a frame the egg does not take. */
    byte[] answer(byte[] arrayFrame) {
        if (arrayFrame == null || arrayFrame.length < 3 || arrayFrame[0] != arrayFrame.length
                || xor(arrayFrame, arrayFrame.length - 1) != arrayFrame[arrayFrame.length - 1]) {
            return null;
        }
        byte byteOp = arrayFrame[1];
        switch (byteOp) {
            case 'a':
                frequency = digit(arrayFrame[2]);
                return frame(byteOp, arrayFrame[2]);
            case 'c':
                strength = digit(arrayFrame[2]);
                return frame(byteOp, arrayFrame[2]);
            case 'e':
                // The value as high * 256 + low.
                return frame(byteOp, (byte) (temperatureTenths >> 8), (byte) (temperatureTenths & 0xFF));
            case 'g':
                return frame(byteOp, (byte) ('0' + frequency), (byte) ('0' + strength));
            case 'i':
                return frame(byteOp, (byte) deviceType);
            default:
                return null;
        }
    }

    private static int digit(byte byteData) {
        return byteData >= '0' && byteData <= '9' ? byteData - '0' : byteData;
    }

    private byte[] frame(byte byteRequestOp, byte... arrayData) {
        byte[] arrayFrame = new byte[arrayData.length + 4];
        arrayFrame[0] = (byte) arrayFrame.length;
        arrayFrame[1] = (byte) (byteRequestOp + 1);
        arrayFrame[2] = (byte) flag;
        System.arraycopy(arrayData, 0, arrayFrame, 3, arrayData.length);
        arrayFrame[arrayFrame.length - 1] = xor(arrayFrame, arrayFrame.length - 1);
        return arrayFrame;
    }

    private static byte xor(byte[] arrayData, int intCount) {
        byte byteCode = 0;
        for (int intI = 0; intI < intCount; intI++) {
            byteCode ^= arrayData[intI];
        }
        return byteCode;
    }

    /** Passes the connection's events on to the app and answers what the app writes. */
    private class Link extends BluetoothGattCallback {
        /**
         * Only connection state, service discovery, descriptor writes and characteristic writes
         * reach the app; any other callback falls to BluetoothGattCallback's empty methods and is
         * dropped.
         */
        private final BluetoothGattCallback moApp;
        private final BluetoothGattCharacteristic moReceiver;

        Link(BluetoothGattCallback oApp, BluetoothGattCharacteristic oReceiver) {
            moApp = oApp;
            moReceiver = oReceiver;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt oGatt, int intStatus, int intNewState) {
            moApp.onConnectionStateChange(oGatt, intStatus, intNewState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt oGatt, int intStatus) {
            moApp.onServicesDiscovered(oGatt, intStatus);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt oGatt, BluetoothGattDescriptor oDescriptor, int intStatus) {
            moApp.onDescriptorWrite(oGatt, oDescriptor, intStatus);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt oGatt, BluetoothGattCharacteristic oChar, int intStatus) {
            moApp.onCharacteristicWrite(oGatt, oChar, intStatus);
            final byte[] arrayAnswer = SENDER.equals(oChar.getUuid()) ? answer(oChar.getValue()) : null;
            if (arrayAnswer != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    moReceiver.setValue(arrayAnswer);
                    moApp.onCharacteristicChanged(oGatt, moReceiver);
                });
            }
        }
    }
}
