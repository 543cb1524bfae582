package com.evnevia.vibratingegg;

/**
 * Reads and writes a state value for the entry selected by intI.
 */
public interface AudioRecordAnalyzeInterface {
	public int GetAudioRecordState(int intI);
	public void SetAudioRecordState(int intI, int intNewValue);
}
