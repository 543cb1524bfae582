/*
 * Contract for switching temperature detection on or off and querying its state.
 */
package com.evnevia.vibratingegg;

public interface TemperatureDetectionInterface {
	void SetTempertureDetectionEnabled(boolean blnEnabled);
	boolean GetTempertureDetectionEnabledStatus();
}
