/*
 * Estimates the dominant frequency of a block of 16-bit audio samples with a complex forward FFT
 * from JTransforms and a peak search over the magnitude spectrum.
 */
package com.vellalor.dsllib;

import android.util.Log;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

public class AudioFrequency {
	final private static String VERSION = "V1.02 ";
	final private static String TAG = " AudioFrequency ";

	public String GetVersion() {
		return VERSION;
	}

	public int GetFrequency(int intSampleRate, short[] arrayshortAudioData, int intSizeOfBlock, int intSizeOfRead) {
		// Stays -1 when any step throws, for example when intSizeOfRead exceeds the sample array
		// length.
		int intFrequency = -1;

		try {
			int intSizeUsing = intSizeOfRead;
			DoubleFFT_1D oFFT_1D = new DoubleFFT_1D(intSizeUsing);
			// Interleaved real/imaginary pairs as complexForward expects; imaginary parts are zero
			// because the input is real.
			double[] arraydblAudioDataDouble = new double[2 * intSizeUsing];
			for (int intI = 0; intI < intSizeUsing; intI++) {
				arraydblAudioDataDouble[2 * intI] = (double) arrayshortAudioData[intI] / 32768.0;
				arraydblAudioDataDouble[2 * intI + 1] = 0;
			}
			oFFT_1D.complexForward(arraydblAudioDataDouble);
			double[] arraydblReal = new double[intSizeUsing];
			double[] arraydblImaginary = new double[intSizeUsing];
			double[] arraydblMagnitude = new double[intSizeUsing];
			for (int intI = 0; intI < intSizeUsing; intI++) {
				arraydblReal[intI] = arraydblAudioDataDouble[2 * intI];
				arraydblImaginary[intI] = arraydblAudioDataDouble[2 * intI + 1];
				arraydblMagnitude[intI] = Math.sqrt(arraydblReal[intI] * arraydblReal[intI] + arraydblImaginary[intI] * arraydblImaginary[intI]);
			}
			double dblPeak = -1;
			int intPeakIndex = 0;
			// Only the first half is searched since a real signal's spectrum mirrors above N/2;
			// bin 0 is included. With 44100 Hz, 1024 samples and peak bin 10, the result is 430
			// Hz.
			for (int intI = 0; intI < intSizeUsing / 2; intI++) {
				if (dblPeak < arraydblMagnitude[intI]) {
					dblPeak = arraydblMagnitude[intI];
					intPeakIndex = intI;
				}
			}
			// Bin k holds the frequency k * intSampleRate / intSizeUsing.
			intFrequency = (int) ((long) intSampleRate * intPeakIndex / intSizeUsing);
		} catch (Exception e) {
			Log.e (TAG, e.getMessage());
		}
		return intFrequency;
	}
}
