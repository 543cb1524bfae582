/*
 * Drives the dialer screen TelDailActivity with a connected egg: key presses, contact and call-log
 * picks, placing calls, entering tel mode, and a call's sound turning into strength commands. The
 * helpers all use moTel, which open sets or a test builds itself. click idles the looper after
 * every press so each press's effects are done before the next. Call and SIM states are set
 * through Robolectric's TelephonyManager shadow. The tone from Microphone reaches the egg only
 * while listen lets both the recording thread and the looper run.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.Contacts;
import com.evnevia.vibratingegg.stubs.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TelephoneTest {
    /**
     * The screen under test; every helper reads it, so it must be set first.
     */
    private TelDailActivity moTel;

    private void open() {
        TestApp.startConnected();
        moTel = TestApp.open(TelDailActivity.class);
    }

    private void click(int... arrayIds) {
        for (int intId : arrayIds) {
            moTel.findViewById(intId).performClick();
            // Idling after each press lets work posted by the click finish before the next press
            // or check.
            TestApp.idle(0);
        }
    }

    private String text(int intId) {
        return ((TextView) moTel.findViewById(intId)).getText().toString();
    }

    private String str(int intId) {
        return moTel.getString(intId);
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf(moTel.getSystemService(TelephonyManager.class));
    }

    private List<Integer> tones() {
        // Returns the type of every tone played so far in the test, oldest first, so counts
        // include earlier presses.
        return ShadowToneGenerator.getPlayedTones().stream().map(ShadowToneGenerator.Tone::type)
                .collect(Collectors.toList());
    }

    /** Runs the main looper while the recording thread reads the call's sound, about 3 s. */
    private static void listen() throws InterruptedException {
        // Each of the eight rounds sleeps 200 ms of real time, which the recording thread needs,
        // then idles 600 ms so the looper handles what that thread posted.
        for (int intI = 0; intI < 8; intI++) {
            Thread.sleep(200);
            TestApp.idle(600);
        }
    }

    @Test
    public void keysAppendDigitsWithTheirTonesAndBackspaceRemovesTheLast() {
        open();
        click(R.id.btnNum1_tel_dail, R.id.btnNum2_tel_dail, R.id.btnNum3_tel_dail);
        assertEquals("123", text(R.id.txtCallingNum_tel_dail));
        assertEquals(List.of(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3),
                tones());
        click(R.id.btnBackspace_tel_dail);
        assertEquals("12", text(R.id.txtCallingNum_tel_dail));

        // A silent ringer keeps the keys quiet.
        moTel.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        click(R.id.btnNum0_tel_dail);
        assertEquals("120", text(R.id.txtCallingNum_tel_dail));
        // The count stays at three: 0 was appended to the number but played no tone.
        assertEquals(3, tones().size());
    }

    @Test
    public void pickingAContactFillsItsNameAndFirstNumberAndRecentCallsOpensTheCallLog() {
        open();
        Contacts oContacts = Contacts.setUp();
        // Anna has two numbers, so the check below shows that only the first is used; Ben has
        // none.
        Uri oAnna = oContacts.add("Anna", "5550100", "5550199");
        Uri oBen = oContacts.add("Ben");
        click(R.id.btnContacts_tel_dail);
        Intent oPick = TestApp.next(moTel);
        assertEquals(Intent.ACTION_PICK, oPick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, oPick.getData());
        // The result is delivered against the pick intent, as if the picker had returned Anna.
        shadowOf(moTel).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(oAnna));
        assertEquals("Anna", text(R.id.txtContactName_tel_dail));
        assertEquals(View.VISIBLE, moTel.findViewById(R.id.txtContactName_tel_dail).getVisibility());
        assertEquals("5550100", text(R.id.txtCallingNum_tel_dail));

        // A contact without a number empties the number.
        shadowOf(moTel).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(oBen));
        assertEquals("Ben", text(R.id.txtContactName_tel_dail));
        // Ben's name still shows while the number becomes empty.
        assertEquals("", text(R.id.txtCallingNum_tel_dail));

        click(R.id.btnRecentCall_tel_dail);
        Intent oLog = TestApp.next(moTel);
        assertEquals(Intent.ACTION_VIEW, oLog.getAction());
        assertEquals(CallLog.Calls.CONTENT_TYPE, oLog.getType());
    }

    @Test
    public void callRingsTheNumberDialedOrAsksForOne() {
        open();
        click(R.id.btnCall_tel_dail);
        // With no digits, Call only shows the prompt and starts nothing.
        assertEquals(str(R.string.tel_pls_input_nums), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.next(moTel));
        click(R.id.btnNum5_tel_dail, R.id.btnNum0_tel_dail, R.id.btnNum9_tel_dail, R.id.btnCall_tel_dail);
        Intent oCall = TestApp.next(moTel);
        assertEquals(Intent.ACTION_CALL, oCall.getAction());
        // The typed digits 5, 0 and 9 form the tel: URI unchanged.
        assertEquals(Uri.parse("tel:509"), oCall.getData());
    }

    @Test
    public void openingEntersTelModeWhenTheEggAnswers() {
        TestApp.startConnected();
        // The screen is built with no idle afterwards, so the text is read before the egg's answer
        // is handled. The single idle below then brings that answer in.
        moTel = Robolectric.buildActivity(TelDailActivity.class).create().start().resume().get();
        assertEquals(str(R.string.tel_entering_tel_mode), text(R.id.txtEnterMode_tel_dail));
        TestApp.idle(0);
        // The egg now holds the line frequency, and its answer has set HolderTel's mode.
        assertEquals(cVariable.gbyteFreqNoOfLine, TestApp.egg.frequency);
        assertEquals(str(R.string.tel_enter_tel_mode), text(R.id.txtEnterMode_tel_dail));
        assertTrue(cVariable.HolderTel.EnteredMode);
    }

    @Test
    public void aCallsSoundDrivesTheEggAndHangingUpStopsIt() throws Exception {
        open();
        // 440 Hz lies in the 401–700 band that GetMotorStrength maps to 3, the strength asserted
        // after listening.
        Microphone.tone(0.05, 440);
        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(str(R.string.tel_start_control), ShadowToast.getTextOfLatestToast());
        listen();
        assertEquals(3, TestApp.egg.strength);
        // The status ends with ':3档,' followed by the success text.
        assertTrue(text(R.id.txtVoiceFreq2_tel_dail).endsWith(":3档," + str(R.string.ble_succesfully_sent)));

        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
        // One second of looper time after hanging up is enough for strength 0 to reach the egg.
        TestApp.idle(1000);
        assertEquals(0, TestApp.egg.strength);
        assertEquals(str(R.string.tel_end_control), text(R.id.txtVoiceFreq2_tel_dail));
        // The sound after the call drives nothing.
        listen();
        assertEquals(0, TestApp.egg.strength);
    }

    @Test
    public void leavingTheDialerDuringACallStopsTheEgg() throws Exception {
        TestApp.startConnected();
        ActivityController<TelDailActivity> oScreen = Robolectric.buildActivity(TelDailActivity.class).setup();
        moTel = oScreen.get();
        Microphone.tone(0.05, 440);
        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        listen();
        assertEquals(3, TestApp.egg.strength);
        // Tearing the screen down mid-call must send strength 0 with no hang-up.
        oScreen.pause().stop().destroy();
        TestApp.idle(1000);
        assertEquals(0, TestApp.egg.strength);
    }

    @Test
    public void theModeTextTellsWhyTelModeFailed() throws Exception {
        // No SIM: the mode fails on the SIM state, and Call shows it instead of dialing.
        TestApp.startConnected();
        // The SIM state is set through the main screen's TelephonyManager before the dialer opens,
        // and the dialer sees that same state.
        shadowOf(TestApp.main.get().getSystemService(TelephonyManager.class))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        moTel = TestApp.open(TelDailActivity.class);
        String strFailed = str(R.string.tel_fail_to_enter_tel_mode) + str(R.string.reason);
        assertEquals(strFailed + str(R.string.sim_absent), text(R.id.txtEnterMode_tel_dail));
        click(R.id.btnNum1_tel_dail, R.id.btnCall_tel_dail);
        // Even with a digit typed, Call shows the SIM reason as a toast and dials nothing.
        assertEquals(str(R.string.sim_absent), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.next(moTel));

        // No egg connected: a ringing call shows that Bluetooth is not ready.
        telephony().setSimState(TelephonyManager.SIM_STATE_READY);
        TestApp.startMain(true);
        moTel = TestApp.open(TelDailActivity.class);
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(strFailed + str(R.string.ble_status_not_ready), text(R.id.txtEnterMode_tel_dail));
    }

    @Test
    public void whileTheEggRefusesTelModeTheCallSoundSendsItsFrequencyThenTheStrengthLater() throws Exception {
        TestApp.startConnected();
        // Set before the screen opens, so the egg's answer to the line frequency already carries
        // flag 'f'.
        TestApp.egg.flag = 'f';
        moTel = TestApp.open(TelDailActivity.class);
        // One second lets the refusal arrive and set the failure text, which includes the
        // frequency-3 switch message.
        TestApp.idle(1000);
        assertEquals(str(R.string.tel_fail_to_enter_tel_mode) + " " + str(R.string.reason)
                + str(R.string.msg_fail_to_switch_to_freq3), text(R.id.txtEnterMode_tel_dail));
        Microphone.tone(0.05, 440);
        telephony().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        listen();
        // The strength still reaches the egg, while the status text reports the send as
        // unsuccessful.
        assertEquals(3, TestApp.egg.strength);
        assertTrue(text(R.id.txtVoiceFreq2_tel_dail).endsWith(str(R.string.ble_unsuccesfully_sent)));
        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE);
    }
}
