/*
 * Maps three fixed GATT UUID strings, one service and two characteristics, to display names.
 */
package com.evnevia.vibratingegg;

import java.util.HashMap;

public class BluetoothBLEGattAttributes {
    private static HashMap<String, String> attributes = new HashMap();
    
    public static String UUID_SERVICE_LC = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR_RECEIVER_LC = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHAR_SENDER_LC = "0000fff2-0000-1000-8000-00805f9b34fb";
    
    static {
    	attributes.put(UUID_SERVICE_LC, "LC服务");
    	attributes.put(UUID_CHAR_RECEIVER_LC, "LC接收属性");
    	attributes.put(UUID_CHAR_SENDER_LC, "LC发送属性");
    }
    
    /**
     * The match is exact and case-sensitive; an unknown uuid, or null, returns defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
