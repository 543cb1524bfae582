/*
 * Runs an Android bound service that owns one Bluetooth LE GATT connection and turns its
 * asynchronous callbacks into local broadcasts. A client binds through LocalBinder, calls
 * initialize() to get the adapter, then connect(). The connect callback broadcasts
 * ACTION_GATT_CONNECTED and starts service discovery, whose success sets a flag and broadcasts
 * ACTION_GATT_SERVICES_DISCOVERED. After discovery, EnabledCharacteristicNotification() turns on
 * notifications for the receiver characteristic and writeCharacteristic() sends command bytes.
 * Each successful read or write and each notification is rebroadcast as ACTION_DATA_AVAILABLE with
 * the raw bytes. The adapter, GATT handle, connection state and flags are static and shared by
 * every instance, while the device name and address belong to each instance.
 */
package com.evnevia.vibratingegg;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

public class BluetoothBLEService extends Service {
    private final static String TAG = "(Mylog) BluetoothBLEService ";

    /**
     * Static, so every instance of the service shares it; initialize() fetches the manager only
     * while this is still null.
     */
    private static BluetoothManager moBluetoothManager;

    private static BluetoothAdapter moBluetoothAdapter;

       /**
        * The single open GATT connection: connect() replaces it and close() releases it and sets
        * it to null, and each read, write or notify method refuses to work while it is null.
        */
       private static BluetoothGatt moBluetoothGatt;

    /**
     * Holds one of the STATE_* values: connect() sets CONNECTING, the connection callback sets
     * CONNECTED or DISCONNECTED, and disconnect() sets DISCONNECTED.
     */
    private static int mintConnectionState = BluetoothBLEService.STATE_DISCONNECTED;
    /**
     * Becomes true only in onServicesDiscovered with GATT_SUCCESS; it is cleared by disconnect()
     * or by SetGATTServicesDiscoverd(false).
     */
    private static boolean mblnGATTServicesDiscoverd = false;
    /**
     * Mirrors the local result of the last setCharacteristicNotification() call, not whether the
     * remote descriptor write succeeded.
     */
    private static boolean mblnEnabledCharacteristicNotification = false;

    /**
     * Per instance, unlike the static state above; connect() compares this address to decide
     * whether it can reuse the existing GATT.
     */
    private String mstrConnectedDeviceName = null;
    private String mstrConnectedMAC = null;

    public final static String ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "EXTRA_DATA";

    public final static int STATE_DISCONNECTED = 0; //未連接到任何設備(藍牙未啟用或未連接到設備)
    public final static int STATE_CONNECTING = 1; //目前正在連接或重新連接到所需設備
    public final static int STATE_CONNECTED = 2; //目前已經連接到請求的設備

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                String intentAction;
                // A connection broadcasts first, so receivers learn of it before discovery is even
                // requested.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    intentAction = ACTION_GATT_CONNECTED;
                    mintConnectionState = STATE_CONNECTED;
                    broadcastUpdate(intentAction);

                    //當執行discoverServices失敗(即呼叫它後, 它回false)要等它成功才會調用回呼onServicesDiscovered
                    boolean blnSuccess;
                    // discoverServices() only queues a request and returns false if it could not
                    // be queued, so it is tried up to three times. The return ends the callback on
                    // the first accepted request. If all three fail, onServicesDiscovered never
                    // runs and the discovered flag stays false.
                    for (int intI = 1; intI <= 3; intI++) { //最多才執行3次: 執行discoverServices(), 如果成功就回 return
                        blnSuccess = moBluetoothGatt.discoverServices();
                        if (blnSuccess) { //執行discoverServices成功
                            return;
                        }
                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Only the state changes here; the name, address and discovery and
                    // notification flags keep their values until disconnect() runs.
                    intentAction = ACTION_GATT_DISCONNECTED;
                    mintConnectionState = STATE_DISCONNECTED;
                    broadcastUpdate(intentAction);
                }
            } catch (Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // A failed discovery sends no broadcast and leaves the flag false, so receivers
                // see nothing for that attempt.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mblnGATTServicesDiscoverd = true;
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                }
            } catch (Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Reads, write confirmations and notifications all share
                    // ACTION_DATA_AVAILABLE, so a receiver can tell them apart only by the bytes
                    // in EXTRA_DATA.
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            } catch (Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            } catch (Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            try {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            } catch (Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
            }
        }
    };

    /**
     * Sends a bare action with no extras; used for connect, disconnect and discovery events.
     */
    private void broadcastUpdate(final String action) {
        try {
            Intent intent = new Intent(action);
            sendBroadcast(intent);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    // 收到設備類型應答(命令碼 106)時交給 BluetoothCtrl 處理
    private void HandleReceivedDeviceType(byte[] arrayReceive) {
        try {
            // A null or too-short value array throws here, and the catch keeps that from stopping
            // the broadcast in the caller.
            if (arrayReceive[cCMD.BLE_DATA_INDEX_CMD] == cCMD.CMD_READ_DEVICE__TYPE_ANS) {
                BluetoothCtrl.HandleDeviceTypeANS(arrayReceive);
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        try {
            Intent oIntent = new Intent(action);

            // getValue() returns the bytes cached on the characteristic object, which the stack
            // updates before each read, write or change callback.
            byte[] data = characteristic.getValue();

            // Runs before sendBroadcast, so BluetoothCtrl handles a device-type answer before any
            // receiver sees the same bytes.
            HandleReceivedDeviceType(data);

            // The raw bytes go out unchanged; receivers read them back with
            // getByteArrayExtra(EXTRA_DATA).
            oIntent.putExtra(EXTRA_DATA, data);


            sendBroadcast(oIntent);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    /**
     * Hands the bound client this service instance directly; getService() is package-private, so
     * only classes in this package can reach it.
     */
    public class LocalBinder extends Binder {
        BluetoothBLEService getService() {
            return BluetoothBLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinding releases the GATT but leaves the static connection state and flags as they were.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that BluetoothGatt.close() is called
        // such that resources are cleaned up properly.  In this particular example, close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Created with the service object, so it already exists when onBind() returns it.
     */
    private final IBinder mBinder = new LocalBinder();

    /*
     * Initializes a reference to the local Bluetooth adapter.
     * Return:
     *   YES: 初始化時,成功
     *   NO: 初始化時,失敗
     */
    public boolean initialize() {
        try {
            // For API level 18 and above, get a reference to BluetoothAdapter through
            // BluetoothManager.
            if (moBluetoothManager == null) {
                // The manager is cached after the first success, but the adapter is fetched again
                // on every call.
                moBluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (moBluetoothManager == null) {
                    return false;
                }
            }

            moBluetoothAdapter = moBluetoothManager.getAdapter();
            if (moBluetoothAdapter == null) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), "Unable to obtain a BluetoothAdapter.");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }

        return true;
    }

    /*
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * Arguments:
     *       strAddress: The device address of the destination device.
     *   strDeviceName: The name of the destination device.
     * Return:
     *   true 成功(仅表示连接过程已成功启动，连接结果通过{@link BluetoothGattCallback#onConnectionStateChange}异步。)
     *   false 连接失败
     */
    public boolean connect(String strAddress, String strDeviceName) {
        boolean blnResult = false;

        try {
            // Without an adapter there is no way to look up a device, and a null address cannot be
            // compared or resolved.
            if (moBluetoothAdapter == null || strAddress == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            // Previously connected device.  Try to reconnect.
            if (mstrConnectedMAC != null && strAddress.equals(mstrConnectedMAC)
                    && moBluetoothGatt != null) {

                // Same address and a GATT still open: ask the existing GATT to reconnect instead
                // of creating a new one. Only the name is updated, because the address is
                // unchanged. The outcome still arrives through onConnectionStateChange.
                if (moBluetoothGatt.connect()) {
                    mintConnectionState = STATE_CONNECTING;
                    mstrConnectedDeviceName = strDeviceName;
                    blnResult = true;
                } else {
                    blnResult = false;
                }
                return blnResult;
            }

            // getRemoteDevice() throws IllegalArgumentException for a malformed address; the catch
            // below logs it, shows a toast and returns false.
            final BluetoothDevice device = moBluetoothAdapter.getRemoteDevice(strAddress);
            if (device == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "Device not found.  Unable to connect.");
                return false;
            }
            // The GATT of an earlier device is released before it is replaced.
            close();
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.
            moBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            // The address and name are recorded only after connectGatt() returns; the state stays
            // CONNECTING until the callback reports the real result.
            mstrConnectedMAC = strAddress;
            mstrConnectedDeviceName = strDeviceName;
            mintConnectionState = STATE_CONNECTING; //當連接到"受控硬體", STATE_CONNECTING 表示連接成功, 應改成 STATE_CONNECTED; 而在 onConnectionStateChange() 才會改為 STATE_CONNECTED
            blnResult = true;
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".connect()", e.getMessage());
            // The toast uses the application context because the exception is not tied to any
            // screen.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return blnResult;
    }

    public int GetConnectionState() {
        return mintConnectionState;
    }

    public String GetConnectedDeviceName() {
        return mstrConnectedDeviceName;
    }

    public String GetConnectedMAC() {
        return mstrConnectedMAC;
    }

    public boolean GetCharacteristicNotification() {
        return mblnEnabledCharacteristicNotification;
    }

    public void SetCharacteristicNotification(boolean blnEnabled) {
        mblnEnabledCharacteristicNotification = blnEnabled;
    }

    public boolean GetGATTServicesDiscoverd() {
        return mblnGATTServicesDiscoverd;
    }

    /**
     * Lets callers clear the flag themselves; only onServicesDiscovered ever sets it to true.
     */
    public void SetGATTServicesDiscoverd(boolean blnEnabled) {
        mblnGATTServicesDiscoverd = blnEnabled;
    }

    /*
     * Resets the connection state and releases the current BluetoothGatt via close().
     */
    public void disconnect() {
        try {
            // The fields are reset before the guard below, so the service reads as disconnected
            // even when there was no GATT to release.
            mintConnectionState = STATE_DISCONNECTED;
            mstrConnectedDeviceName = null;
            mstrConnectedMAC = null;
            mblnGATTServicesDiscoverd = false;
            mblnEnabledCharacteristicNotification = false;

            // Nothing to release when no GATT exists; the reset above has already taken effect.
            if (moBluetoothAdapter == null || moBluetoothGatt == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "BluetoothAdapter is not initialized");
                return;
            }
            // 回收BluetoothGatt中占有的資源
            close();
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    /*After using a given BLE device, the app must call this method to ensure resources are
    released properly.
    */
    public void close() {
        try {
            // Setting the field to null makes repeated calls do nothing, and a later connect()
            // then takes the new-device path.
            if (moBluetoothGatt != null) {
                moBluetoothGatt.close();
                moBluetoothGatt = null;
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    /*
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            // The same guard as the other GATT operations; a call made before connect() or after
            // close() is only logged.
            if (moBluetoothAdapter == null || moBluetoothGatt == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "BluetoothAdapter not initialized");
                return;
            }

            // The returned flag is ignored; the value arrives later through onCharacteristicRead
            // and ACTION_DATA_AVAILABLE.
            moBluetoothGatt.readCharacteristic(characteristic);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
    }

    public boolean writeCharacteristic(byte[] arrayData, String strUUIDOfService, String strUUIDOfChar) {
        boolean blnResult = false;

        try {
            if (moBluetoothAdapter == null || moBluetoothGatt == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "BluetoothAdapter not initialized");
                return blnResult;
            }
            // UUID.fromString() throws on a malformed string, and the catch turns that into false.
            // getService() also finds nothing until discovery has completed.
            final BluetoothGattService oLCService = moBluetoothGatt.getService(UUID.fromString(strUUIDOfService));
            if (oLCService == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true), "oLCService is null");
                return blnResult;
            }
            BluetoothGattCharacteristic oLCCharForSend = oLCService.getCharacteristic(UUID.fromString(strUUIDOfChar));
            if (oLCCharForSend == null) {
                return blnResult;
            }

            // setValue() stores the bytes on the characteristic object, and the write below sends
            // whatever that object holds.
            oLCCharForSend.setValue(arrayData);

            /*WRITE_TYPE_NO_RESPONSE
             該方法返回true。该方法返回并不能保证该特征值已经写入
             WRITE_TYPE_SIGNED
             使用该类型时，对应的特征值写入函数始终返回true
             WRITE_TYPE_DEFAULT
             如果使用setValue()函数设置该特征值的值而且也没有设置BluetoothGattCharacteristic
             类的writeType值，特征值的写入类型会是设备的本地属性设置值。
            */

            blnResult = moBluetoothGatt.writeCharacteristic(oLCCharForSend);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
        // true only means the write was queued; the confirmation comes through
        // onCharacteristicWrite.
        return blnResult;
    }

    /*
     * 建立服务的訊息過濾器
     */
    public IntentFilter GetGattUpdateIntentFilter() {
        // Receivers register with this filter to get all four actions this service broadcasts.
        IntentFilter oIF = new IntentFilter();
        try {
            oIF.addAction(BluetoothBLEService.ACTION_GATT_CONNECTED);
            oIF.addAction(BluetoothBLEService.ACTION_GATT_DISCONNECTED);
            oIF.addAction(BluetoothBLEService.ACTION_GATT_SERVICES_DISCOVERED);
            oIF.addAction(BluetoothBLEService.ACTION_DATA_AVAILABLE);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
        return oIF;
    }

    /*
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        boolean blnResult = false;

        try {
            if (moBluetoothAdapter == null || moBluetoothGatt == null) {
                Log.w(TAG + cPblFun.GetCurrentDateTime(true) + "setCharacteristicNotification()", "BluetoothAdapter not initialized");
                return false;
            }

            // This only enables delivery on the phone side; the device sends nothing until the
            // descriptor below is written.
            blnResult = moBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            mblnEnabledCharacteristicNotification = blnResult;

            // Client Characteristic Configuration descriptor
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // A characteristic without the standard Client Characteristic Configuration descriptor
            // gets only the local setting. The writeDescriptor() result is ignored.
            if (descriptor != null) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                moBluetoothGatt.writeDescriptor(descriptor);
            }

            // Sends ACTION_GATT_CONNECTED again, so receivers of that action run again after
            // notification setup.
            String strIntentAction = ACTION_GATT_CONNECTED;
            broadcastUpdate(strIntentAction);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
        return blnResult;
    }

    /*
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when no GATT is open and an empty list before discovery has finished.
        return moBluetoothGatt == null ? null : moBluetoothGatt.getServices();
    }

    public boolean EnabledCharacteristicNotification() {
        boolean blnResult = false;

        try {
            // Without a GATT there are no services to search, so the method reports false.
            if (moBluetoothGatt == null) return blnResult;

            List<BluetoothGattService> gattServices = getSupportedGattServices();
            if (gattServices == null) return blnResult;

            //寻找 BluetoothBLEGattAttributes.UUID_SERVICE_LC
            for (BluetoothGattService gattService : gattServices) {
                String strUUIDOfService = gattService.getUuid().toString();
                // Both sides are parsed into UUID objects, so differences in letter case or in how
                // the strings are written do not affect the match.
                if (UUID.fromString(BluetoothBLEGattAttributes.UUID_SERVICE_LC).equals(UUID.fromString(strUUIDOfService))) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                    //寻找 BluetoothBLEGattAttributes.UUID_CHAR_RECEIVER_LC 对应的 Characteristics
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String strUUIDOfChar = gattCharacteristic.getUuid().toString();
                        if (UUID.fromString(BluetoothBLEGattAttributes.UUID_CHAR_RECEIVER_LC).equals(UUID.fromString(strUUIDOfChar))) {
                            //必需加入這段NOTIFY，才會送資料過來
                            int charaProp = gattCharacteristic.getProperties();
                            // The notify bit must be set in the properties. For example,
                            // properties 0x12 (read and notify) AND 0x10 give 0x10, which is
                            // greater than zero, while 0x02 (read only) gives 0 and is skipped.
                            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                setCharacteristicNotification(gattCharacteristic, true);
                                // This is set once the request is made, whatever
                                // setCharacteristicNotification() returned, so true means a
                                // notifiable receiver characteristic was found.
                                blnResult = true;
                                break;
                            }
                        }
                    }
                }

                // Stops the outer loop too after the first match, so notifications are enabled on
                // at most one characteristic.
                if (blnResult) break;
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
        }
        return blnResult;
    }
}
