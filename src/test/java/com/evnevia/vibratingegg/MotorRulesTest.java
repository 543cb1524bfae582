/*
 * Checks the motor rules through static calls and a connected egg: the frequency-to-strength bands
 * and their reduced mappings, the range check on strength commands, the frames written for
 * frequency commands, and the mode flags set from the egg's answers. written reads back what went
 * out through the GATT object held in a private static field of BluetoothBLEService. answer and
 * receive feed frames and events into HandleDataAfterReceiving for three screens at once. The mode
 * flags live in cVariable as static shared state, so a test sets them before relying on them.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the control screens rest on: strength bands, the strength and frequency commands, entering a mode. */
@RunWith(RobolectricTestRunner.class)
public class MotorRulesTest {

    @Test
    public void soundBandsGiveStrengths0To7AndElvarexMapsThemToFewerLevels() {
        // The pairs sit on each band edge: 19 gives 0 and 20 gives 1, 100 gives 1 and 101 gives 2,
        // and so on up to 1601 giving 7. The negative input shows that anything under 20 falls to
        // 0.
        int[] arrayFreq = {-5, 19, 20, 100, 101, 400, 401, 700, 701, 1000, 1001, 1300, 1301, 1600, 1601};
        int[] arrayBand = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7};
        for (int intI = 0; intI < arrayFreq.length; intI++) {
            assertEquals("frequency " + arrayFreq[intI], arrayBand[intI], cSysFun.GetMotorStrength(arrayFreq[intI]));
        }
        // Both mappings fold 0–7 onto the levels 0, 1, 4 and 7, but the voice mapping climbs
        // sooner. Strength 2 gives 4 for voice but 1 for touch and shake, and strength 4 gives 7
        // against 4.
        int[] arrayTouchShake = {0, 1, 1, 4, 4, 7, 7, 7};
        int[] arrayVoice = {0, 1, 4, 4, 7, 7, 7, 7};
        for (int intS = 0; intS <= 7; intS++) {
            assertEquals("strength " + intS, arrayTouchShake[intS], cSysFun.GetMotorStrengthForElvarex(intS, false));
            assertEquals("voice strength " + intS, arrayVoice[intS], cSysFun.GetMotorStrengthForElvarex(intS, true));
        }
    }

    @Test
    public void aStrengthOutside0To7IsNotSent() {
        MainActivity oMain = TestApp.startConnected();
        // Both 8 and -1 are refused, and the egg's strength staying at -1 shows that neither call
        // wrote a command.
        assertFalse(BluetoothCtrl.MotorStrengthCtrl(oMain, (byte) 8, false));
        assertFalse(BluetoothCtrl.MotorStrengthCtrl(oMain, (byte) -1, false));
        assertEquals(-1, TestApp.egg.strength);
        assertTrue(BluetoothCtrl.MotorStrengthCtrl(oMain, (byte) 7, false));
        assertEquals(7, TestApp.egg.strength);
    }

    @Test
    public void aFrequencyGoesAsAnAsciiDigitAndTheLineXAsItIs() {
        MainActivity oMain = TestApp.startConnected();
        BluetoothCtrl.FreqCtrl(oMain, (byte) 3, false);
        // The value 3 goes out as the character '3', and the last byte is the XOR of every byte
        // before it.
        assertArrayEquals(new byte[] {4, 97, '3', 4 ^ 97 ^ '3'}, written());

        // An egg of a type above 4 works on the line 'X'.
        TestApp.egg.deviceType = 5;
        BluetoothCtrl.ReadDeviceType();
        // The device-type answer is handled only when the looper runs, so the line frequency is
        // read after idling.
        TestApp.idle(0);
        assertEquals('X', cVariable.gbyteFreqNoOfLine);
        BluetoothCtrl.FreqCtrl(oMain, cVariable.gbyteFreqNoOfLine, false);
        assertArrayEquals(new byte[] {4, 97, 'X', 4 ^ 97 ^ 'X'}, written());
        assertEquals('X', TestApp.egg.frequency);
    }

    @Test
    public void touchShakeAndVoiceEnterTheirModeOnlyWhenTheEggConfirmsTheLineFrequency() {
        // The flags are static, so they are set to false here so that earlier tests cannot decide
        // the first checks.
        cVariable.gbyteFreqNoOfLine = 3;
        cVariable.HolderTouch.EnteredMode = false;
        cVariable.HolderShake.EnteredMode = false;
        cVariable.HolderVoice.EnteredMode = false;
        // Flag 's' with a frequency other than the line's leaves the modes off. 's' with the
        // line's frequency turns them on, and 'f' turns them off again even when the frequency
        // matches.
        answer('s', '5');
        assertModes(false);
        answer('s', '3');
        assertModes(true);
        answer('f', '3');
        assertModes(false);

        cVariable.gbyteFreqNoOfLine = 'X';
        answer('s', 'X');
        assertModes(true);
        // A disconnect event clears all three modes without any data frame.
        receive(new Intent(BluetoothBLEService.ACTION_GATT_DISCONNECTED));
        assertModes(false);
    }

    private static byte[] written() {
        // Reads the private static GATT field by reflection and returns only the latest write, so
        // each check must come right after the command it tests.
        BluetoothGatt oGatt = ReflectionHelpers.getStaticField(BluetoothBLEService.class, "moBluetoothGatt");
        return shadowOf(oGatt).getLatestWrittenBytes();
    }

    /** The egg's answer to a frequency command, as the Touch (6), Shake (12) and Voice (13) screens get it. */
    private static void answer(char chrFlag, char chrFreq) {
        // Five bytes, closed like the sent frames by a check byte that is the XOR of everything
        // before it.
        byte[] arrayFrame = {5, 98, (byte) chrFlag, (byte) chrFreq, (byte) (5 ^ 98 ^ chrFlag ^ chrFreq)};
        receive(new Intent(BluetoothBLEService.ACTION_DATA_AVAILABLE).putExtra(BluetoothBLEService.EXTRA_DATA, arrayFrame));
    }

    private static void receive(Intent oIntent) {
        for (byte byteFromWhere : new byte[] {6, 12, 13}) {
            // The nulls fill the view arguments, so these frames and the disconnect must be
            // handled without touching any view.
            BluetoothCtrl.HandleDataAfterReceiving(RuntimeEnvironment.getApplication(), oIntent, byteFromWhere,
                    null, null, null, null, null, null, null);
        }
    }

    private static void assertModes(boolean blnEntered) {
        assertEquals("touch", blnEntered, cVariable.HolderTouch.EnteredMode);
        assertEquals("shake", blnEntered, cVariable.HolderShake.EnteredMode);
        assertEquals("voice", blnEntered, cVariable.HolderVoice.EnteredMode);
    }
}
