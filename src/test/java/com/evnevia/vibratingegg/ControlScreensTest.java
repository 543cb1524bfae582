/*
 * Tests the Freq, Touch, Shake and Voice screens by what reaches the egg: the strength and
 * frequency it last received, plus texts, pictures, the wake lock and the recorder. Each screen is
 * built with fromIcon from the intent the main-screen icon fires and is left with leave, which
 * taps go-back and destroys it, after which the egg must be back at strength 0. Touch taps and
 * microphone tones depend on real time, so those tests mix Thread.sleep with TestApp.idle, and
 * waitFor polls until the egg reports the expected value. The last two tests check that commands
 * still pending when a screen is left are cancelled and that the recorder's thread ends when a
 * call takes the audio source.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.Accelerometer;
import com.evnevia.vibratingegg.stubs.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The Freq, Touch, Shake and Voice screens, opened from the main screen with the egg connected. */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

    @Test
    public void freqButtonSendsStrength4ThenItsFrequencyAndIsHighlighted() {
        TestApp.startConnected();
        ActivityController<FreqActivity> oScreen = fromIcon(R.id.imgFreq_main_elvarex, FreqActivity.class).setup();
        FreqActivity oFreq = oScreen.get();
        oFreq.findViewById(R.id.btnFreq3_freq_elvarex).performClick();
        // After 400 ms only the strength has reached the egg; the frequency is still unset at -1
        // until the further 100 ms below.
        TestApp.idle(400);
        assertEquals(4, TestApp.egg.strength);
        assertEquals(-1, TestApp.egg.frequency);
        assertEquals(R.drawable.freq3_elvarex_s, background(oFreq, R.id.btnFreq3_freq_elvarex));
        assertEquals(R.drawable.freq1_elvarex, background(oFreq, R.id.btnFreq1_freq_elvarex));
        // At 500 ms in total the frequency follows, and the toast and both info texts reflect what
        // was sent.
        TestApp.idle(100);
        assertEquals(3, TestApp.egg.frequency);
        assertEquals("Frequency 3 sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Current frequency: 3", text(oFreq, R.id.txtCurFreqInfo_freq_elvarex));
        assertEquals("Strength: 4 gear", text(oFreq, R.id.txtCurStrengthInfo_freq_elvarex));

        // The egg has confirmed strength 4: the next frequency goes at once.
        oFreq.findViewById(R.id.btnFreq5_freq_elvarex).performClick();
        TestApp.idle(0);
        assertEquals(5, TestApp.egg.frequency);
        assertEquals(R.drawable.freq3_elvarex, background(oFreq, R.id.btnFreq3_freq_elvarex));
        assertEquals(R.drawable.freq5_elvarex_s, background(oFreq, R.id.btnFreq5_freq_elvarex));
        leave(oScreen, R.id.imgGoback_freq_elvarex);
        // Leaving the screen must set the egg's strength back to 0.
        assertEquals(0, TestApp.egg.strength);
    }

    @Test
    public void touchEntersTheModeAndTapsPerSecondBecomeTheStrengthAndPicture() throws Exception {
        TestApp.startConnected();
        ActivityController<TouchActivity> oScreen = fromIcon(R.id.imgTouch_main_elvarex, TouchActivity.class)
                .create().start().resume();
        TouchActivity oTouch = oScreen.get();
        assertEquals("Trying to enter touch mode…", text(oTouch, R.id.txtEnterMode_touch_elvarex));
        oScreen.visible();
        TestApp.idle(100);
        assertEquals(3, TestApp.egg.frequency);
        assertEquals("Entered touch mode", text(oTouch, R.id.txtEnterMode_touch_elvarex));

        // 3 taps in a second are strength 3, sent to the egg as 4; the picture shows 3.
        ImageView oCartoon = oTouch.findViewById(R.id.imgCartoon_touch_elvarex);
        // A round is three taps, then a second of real time and 600 ms of looper time; rounds
        // repeat, up to five, until the egg holds 4, and the assertion after the loop fails if
        // none did.
        for (int intI = 0; intI < 5 && TestApp.egg.strength != 4; intI++) {
            tap(oCartoon, 3);
            Thread.sleep(1000);
            TestApp.idle(600);
        }
        assertEquals(4, TestApp.egg.strength);
        // The picture shows the counted strength 3 while the egg received 4.
        assertEquals(R.drawable.my_cartoon_no3_elvarex, shadowOf(oCartoon.getDrawable()).getCreatedFromResId());
        leave(oScreen, R.id.imgGoback_touch_elvarex);
        assertEquals(0, TestApp.egg.strength);
    }

    @Test
    public void touchScreenWithoutAConnectionSaysWhyItCannotEnterTheMode() {
        TestApp.startMain(true);
        ActivityController<TouchActivity> oScreen = fromIcon(R.id.imgTouch_main_elvarex, TouchActivity.class).setup();
        // Without a connection the screen states why instead of entering the mode.
        assertEquals("Failed to enter touch mode Reason: Bluetooth is not ready",
                text(oScreen.get(), R.id.txtEnterMode_touch_elvarex));
        leave(oScreen, R.id.imgGoback_touch_elvarex);
    }

    @Test
    public void shakeReadingsBecomeTheStrengthAtMostOnceASecond() {
        TestApp.startConnected();
        ActivityController<ShakeActivity> oScreen = fromIcon(R.id.imgShake_main_elvarex, ShakeActivity.class).setup();
        // 1500 ms gives the screen time to enter shake mode before readings are fed.
        TestApp.idle(1500);
        assertEquals("Entered shake mode", text(oScreen.get(), R.id.txtEnterMode_shake_elvarex));
        // The screen holds a wake lock while open; leaving releases it, as asserted at the end.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // 20 m/s² on x, less the filtered gravity (4), is 16: strength 6, sent as 7.
        Accelerometer.read(20, 0, 0);
        TestApp.idle(0);
        assertEquals(7, TestApp.egg.strength);
        // A reading within the same second is let go.
        Accelerometer.read(0, 0, 0);
        TestApp.idle(0);
        assertEquals(7, TestApp.egg.strength);
        leave(oScreen, R.id.imgGoback_shake_elvarex);
        assertEquals(0, TestApp.egg.strength);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void voiceLightsBlocksByTheTonesPitchAndNoneForSilenceAndDrivesTheEgg() throws Exception {
        TestApp.startConnected();
        ActivityController<VoiceActivity> oScreen = fromIcon(R.id.imgVoice_main_elvarex, VoiceActivity.class).setup();
        VoiceActivity oVoice = oScreen.get();
        TestApp.idle(100);
        assertTrue(cVariable.HolderVoice.EnteredMode);

        // Before any tone the recorder hears nothing, the egg is at 0 and no block is lit.
        waitFor(() -> TestApp.egg.strength == 0);
        assertEquals(0, lit(oVoice));
        // The pitch sets the strength: 2000 Hz is band 7, and 440 Hz as loud is band 3, sent as 4.
        Microphone.tone(0.5, 2000);
        waitFor(() -> TestApp.egg.strength == 7);
        assertEquals(7, lit(oVoice));
        Microphone.tone(0.5, 440);
        waitFor(() -> TestApp.egg.strength == 4);
        assertEquals(3, lit(oVoice));
        leave(oScreen, R.id.imgGoback_voice_elvarex);
        assertEquals(0, TestApp.egg.strength);
        // After leaving, the analyzer reports -1 for the media audio source.
        assertEquals(-1, cVariable.giAudioRecAnalyze.GetAudioRecordState(cConst.AUDIO_SOURCE_FOR_MEDIA));
    }

    @Test
    public void leavingWithinHalfASecondCancelsTheCommandsStillPending() throws Exception {
        TestApp.startConnected();
        // An egg that refuses the mode makes each screen send the frequency first and the strength
        // 500 ms later; each screen is left 100 ms after that, and the egg is read 450 ms later,
        // before the stop's own resend.
        TestApp.egg.flag = 'f';
        ActivityController<ShakeActivity> oShake = fromIcon(R.id.imgShake_main_elvarex, ShakeActivity.class).setup();
        Accelerometer.read(20, 0, 0);
        // Shake: the reading starts a strength that would land 500 ms later; leaving first means
        // the egg still reads 0.
        assertEquals(0, leaveSoon(oShake));

        ActivityController<TouchActivity> oTouch = fromIcon(R.id.imgTouch_main_elvarex, TouchActivity.class).setup();
        tap(oTouch.get().findViewById(R.id.imgCartoon_touch_elvarex), 3);
        // Over a second of real time so the three taps are counted as a strength before the screen
        // is left.
        Thread.sleep(1100);
        TestApp.idle(0);
        assertEquals(0, leaveSoon(oTouch));

        ActivityController<VoiceActivity> oVoice = fromIcon(R.id.imgVoice_main_elvarex, VoiceActivity.class).setup();
        Microphone.tone(0.5, 2000);
        waitFor(() -> TestApp.egg.strength == 7);
        // The tone has already set strength 7; the 400 ms wait lines the pending resend up with
        // leaveSoon's timing, and the egg must read 0 afterwards.
        Thread.sleep(400);
        TestApp.idle(0);
        assertEquals(0, leaveSoon(oVoice));

        // Freq sends strength 4 first and the frequency 500 ms later.
        ActivityController<FreqActivity> oFreq = fromIcon(R.id.imgFreq_main_elvarex, FreqActivity.class).setup();
        // The frequency before the tap; since leaving cancels it, the egg must still hold this
        // value afterwards.
        int intFrequency = TestApp.egg.frequency;
        oFreq.get().findViewById(R.id.btnFreq5_freq_elvarex).performClick();
        leaveSoon(oFreq);
        assertEquals(intFrequency, TestApp.egg.frequency);
    }

    @Test
    public void switchingTheRecorderToACallsSoundEndsTheMicrophonesReadingThread() throws Exception {
        TestApp.startConnected();
        ActivityController<VoiceActivity> oScreen = fromIcon(R.id.imgVoice_main_elvarex, VoiceActivity.class).setup();
        // Taken before the switch, as the field may no longer hold the thread once it ends.
        Thread oMicThread = ReflectionHelpers.getStaticField(AudioRecordAnalyzeService.class, "moThread");
        // As the telephone screen does when a call goes off hook.
        cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_RECORDING, cConst.AUDIO_SOURCE_FOR_VOICE_CALL);
        // Waits at most 2 s for the thread to end; the assertion then fails if it is still
        // running.
        oMicThread.join(2000);
        assertFalse(oMicThread.isAlive());
        // Hands the recorder back so leaving the screen runs as usual.
        cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_VOICE_CALL);
        leave(oScreen, R.id.imgGoback_voice_elvarex);
    }

    /** Leaves the screen 100 ms from now and gives the strength the egg has 450 ms later. */
    private static int leaveSoon(ActivityController<?> oScreen) {
        // 100 ms for the screen's first command, 550 ms in total when the egg is read, then a
        // further second to let every remaining delayed task run before the next screen starts.
        TestApp.idle(100);
        oScreen.pause().stop().destroy();
        TestApp.idle(450);
        int intStrength = TestApp.egg.strength;
        TestApp.idle(1000);
        return intStrength;
    }

    /** The screen the main-screen icon starts, not yet created. */
    private static <T extends Activity> ActivityController<T> fromIcon(int intIcon, Class<T> oClass) {
        // The icon tap makes the main screen start an intent; next() takes it so the screen can be
        // built from exactly that intent.
        TestApp.main.get().findViewById(intIcon).performClick();
        return Robolectric.buildActivity(oClass, TestApp.next(TestApp.main.get()));
    }

    /** Taps the go-back icon and lets the screen go, as Android does after finish(). */
    private static void leave(ActivityController<?> oScreen, int intGoback) {
        oScreen.get().findViewById(intGoback).performClick();
        assertTrue(oScreen.get().isFinishing());
        // The go-back tap only finishes the screen; the controller runs the teardown, and the
        // following second lets the stop commands it sends reach the egg.
        oScreen.pause().stop().destroy();
        TestApp.idle(1000);
    }

    /** Waits real time, as the recorder reads on its own thread, until the check holds. */
    private static void waitFor(BooleanSupplier oCheck) throws InterruptedException {
        // Up to 15 rounds of 200 ms real sleep plus 600 ms of looper time, so the check gets
        // roughly 3 s of real time before the assertion fails.
        for (int intI = 0; intI < 15 && !oCheck.getAsBoolean(); intI++) {
            Thread.sleep(200);
            TestApp.idle(600);
        }
        assertTrue("waited in vain", oCheck.getAsBoolean());
    }

    private static void tap(View oView, int intTimes) {
        for (int intI = 0; intI < intTimes; intI++) {
            long lngNow = SystemClock.uptimeMillis();
            // Down and up share one time and point, so each pair is one tap however fast the loop
            // runs.
            oView.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
            oView.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    private static int lit(VoiceActivity oVoice) {
        // Counts the seven level blocks whose picture is block_h; the voice test compares this
        // count with the band the tone should light.
        int intLit = 0;
        for (int intId : new int[] {R.id.imgBlock1_voice_elvarex, R.id.imgBlock2_voice_elvarex,
                R.id.imgBlock3_voice_elvarex, R.id.imgBlock4_voice_elvarex, R.id.imgBlock5_voice_elvarex,
                R.id.imgBlock6_voice_elvarex, R.id.imgBlock7_voice_elvarex}) {
            ImageView oBlock = oVoice.findViewById(intId);
            if (shadowOf(oBlock.getDrawable()).getCreatedFromResId() == R.drawable.block_h) {
                intLit++;
            }
        }
        return intLit;
    }

    private static int background(Activity oActivity, int intId) {
        return shadowOf(oActivity.findViewById(intId).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity oActivity, int intId) {
        return ((TextView) oActivity.findViewById(intId)).getText().toString();
    }
}
