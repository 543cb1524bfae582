/*
 * Defines the byte codes exchanged with the device, where each request letter is paired with its
 * answer letter, for example 'a' for frequency control and 'b' for its answer. It also gives
 * positions in a BLE data array: length at index 0, command at 1 and flag at 2, where the flag is
 * 's' or 'f'. Temperatures run from 20 to 45.
 */
package com.evnevia.vibratingegg;

/**
 * define common commands between device and phone
 */
public class cCMD {   
	public static final byte CMD_READ_DEVICE_TYPE = (byte)'i';
	public static final byte CMD_READ_DEVICE__TYPE_ANS = (byte)'j'; 
	public static final byte CMD_FREQ_CTRL = (byte)'a';
	public static final byte CMD_FREQ_CTRL_ANS = (byte)'b';  
	public static final byte CMD_MOTRO_CTRL = (byte)'c';
	public static final byte CMD_MOTOR_CTRL_ANS = (byte)'d'; 
	public static final byte CMD_READ_TEMPERATURE = (byte)'e';
	public static final byte CMD_READ_TEMPERATURE_ANS = (byte)'f';  
	public static final byte CMD_READ_MOTOR_STATE = (byte)'g';
	public static final byte CMD_READ_MOTOR_STATE_ANS = (byte)'h';

	public static final int BLE_DATA_INDEX_LENGTH = 0;
	public static final int BLE_DATA_INDEX_CMD = 1;
	public static final int BLE_DATA_INDEX_FLAG = 2;
	public static final int FLAG_SUCCESS = 's'; 
	public static final int FLAG_FAILURE = 'f';
	public static final int TEMPERATURE_MIN = 20;
	public static final int TEMPERATURE_MAX = 45; 
}
