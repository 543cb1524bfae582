package com.evnevia.vibratingegg.stubs;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the phone's microphone (and a call's sound): every AudioRecord the app opens reads
 * a sine tone of the chosen loudness (0 is silence, 1 is full scale) and pitch, at the
 * recorder's own sample rate.
 */
public class Microphone {
    private static volatile double mdblLevel = 0;
    private static volatile double mdblHz = 440;

    public static void silence() {
        tone(0, 440);
    }

    public static void tone(double dblLevel, double dblHz) {
        mdblLevel = dblLevel;
        mdblHz = dblHz;
        ShadowAudioRecord.setSourceProvider(Microphone::source);
    }

    private static ShadowAudioRecord.AudioRecordSource source(AudioRecord oRecord) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long mlngSample = 0;

            @Override
            public int readInShortArray(short[] arrayData, int intOffset, int intSize, boolean blnBlocking) {
                for (int intI = 0; intI < intSize; intI++, mlngSample++) {
                    double dblPhase = 2 * Math.PI * mdblHz * mlngSample / oRecord.getSampleRate();
                    arrayData[intOffset + intI] = (short) Math.round(mdblLevel * Short.MAX_VALUE * Math.sin(dblPhase));
                }
                return intSize;
            }
        };
    }
}
