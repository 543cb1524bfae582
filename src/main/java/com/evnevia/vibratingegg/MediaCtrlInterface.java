/*
 * Declares getter and setter pairs for a play state, a play mode and a file path.
 */
package com.evnevia.vibratingegg;

public interface MediaCtrlInterface
{
	public void SetPlayState(final int intPlayState);
	public int GetPlayState();
	public void SetPlayMode(final int intPlayMode);
	public int GetPlayMode();
	public void SetFilePath(final String strFilePath);
	public String GetFilePath();
}
