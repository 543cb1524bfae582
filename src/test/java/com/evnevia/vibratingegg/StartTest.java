/*
 * Checks the first screens. The splash shows its picture and starts MainActivity after more than
 * 2.9 and by 3 seconds of looper time, and leaving the splash early starts nothing. The main
 * screen opens the database, fills the service fields in cVariable and starts the Bluetooth
 * screen.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsItsPictureThenOpensTheMainScreenAndLeavesTheBackStack() {
        Phone.setUp();
        Splash oSplash = Robolectric.buildActivity(Splash.class).setup().get();
        ImageView oPic = oSplash.findViewById(R.id.imgPic_splash);
        assertEquals(R.drawable.splash_elvarex, shadowOf(oPic.getBackground()).getCreatedFromResId());
        // At 2900 ms nothing has started yet; the further 100 ms reach the start.
        TestApp.idle(2900);
        assertEquals(null, shadowOf(oSplash).getNextStartedActivity());
        TestApp.idle(100);
        Intent oNext = shadowOf(oSplash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), oNext.getComponent().getClassName());
        assertTrue(oSplash.isFinishing());
    }

    @Test
    public void splashLeftWithBackBeforeThreeSecondsOpensNoMainScreen() {
        Phone.setUp();
        ActivityController<Splash> oSplash = Robolectric.buildActivity(Splash.class).setup();
        TestApp.idle(1000);
        // Back at one second, followed by the full teardown, must cancel the pending start, which
        // is checked after three more seconds.
        oSplash.get().onBackPressed();
        oSplash.pause().stop().destroy();
        TestApp.idle(3000);
        assertNull(shadowOf(oSplash.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenOpensTheDatabaseBindsTheServicesAndOpensTheBluetoothScreen() {
        MainActivity oMain = TestApp.startMain(true);
        assertTrue(cDB.IsOpened());
        assertNotNull(cVariable.gsBLEService);
        assertNotNull(cVariable.giAudioRecAnalyze);
        assertNotNull(cVariable.giTempDetection);
        assertEquals(BluetoothBLEActivity.class.getName(),
                TestApp.next(oMain).getComponent().getClassName());
    }
}
