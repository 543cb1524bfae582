package com.evnevia.vibratingegg;

/**
 * Reads and writes a state value for the entry selected by intAudioSource.
 */
public interface AudioRecordAnalyzeInterface {
	public int GetAudioRecordState(int intAudioSource);
	public void SetAudioRecordState(int intAudioRecordState, int intAudioSource);
}
