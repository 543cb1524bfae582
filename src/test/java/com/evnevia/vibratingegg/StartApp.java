/*
 * Runs the app from its launch entry. The launcher activity named by the package manager is built
 * and set up, and the main looper is advanced so each screen opens the next. next follows the
 * intent the previous screen started, show prints and draws one screen to a PNG, and printTexts
 * walks that screen's view tree. Phone.setUp must run before the first activity is built, and the
 * egg starts advertising only once the Bluetooth screen exists.
 */
package com.evnevia.vibratingegg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnevia.vibratingegg.stubs.Egg;
import com.evnevia.vibratingegg.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the launcher activity on the phone
 * stand-in with the egg in range, and prints each screen it reaches, with a screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Egg oEgg = new Egg(Phone.adapter());
        // The entry screen is looked up from the launch intent rather than named, so a different
        // launcher activity needs no change here.
        Intent oLauncher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity oActivity = Robolectric.buildActivity(
                Class.forName(oLauncher.getComponent().getClassName()).asSubclass(Activity.class), oLauncher)
                .setup().get();
        show(oActivity, "splash");
        // Three seconds of looper time let the splash start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity oMain = next(oActivity);
        show(oMain, "main");
        Activity oBluetooth = next(oMain);
        oEgg.advertise(Phone.adapter());
        // The egg advertises only after the Bluetooth screen is set up, so that screen must find
        // it within these three seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show(oBluetooth, "bluetooth");
        // The latest toast text is added only when at least one toast was shown.
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.shownToastCount() > 0 ? ", last: " + ShadowToast.getTextOfLatestToast() : ""));
    }

    private static Activity next(Activity oFrom) {
        // getNextStartedActivity consumes the intent it returns, so each screen's start can be
        // followed only once.
        Intent oIntent = shadowOf(oFrom).getNextStartedActivity();
        if (oIntent == null) {
            throw new AssertionError(oFrom.getClass().getSimpleName() + " started no screen");
        }
        try {
            return Robolectric.buildActivity(Class.forName(oIntent.getComponent().getClassName())
                    .asSubclass(Activity.class), oIntent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity oActivity, String strName) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + oActivity.getClass().getSimpleName()
                + (oActivity.isFinishing() ? " (finished)" : ""));
        View oRoot = oActivity.getWindow().getDecorView();
        printTexts(oRoot);
        // An exact 480 by 800 measure and layout match the bitmap below, so the whole screen lands
        // in the picture.
        oRoot.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        oRoot.layout(0, 0, 480, 800);
        Bitmap oBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        oRoot.draw(new Canvas(oBitmap));
        File oFile = new File("target/screen-" + strName + ".png");
        // The target directory must already exist, since FileOutputStream does not create
        // directories. The stream is closed even if compressing fails.
        try (FileOutputStream oOut = new FileOutputStream(oFile)) {
            oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOut);
        }
        System.out.println("   screenshot: " + oFile);
    }

    private static void printTexts(View oView) {
        // An invisible or gone view is skipped together with all of its children.
        if (oView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print too, while empty texts are left out.
        if (oView instanceof TextView && ((TextView) oView).getText().length() > 0) {
            System.out.println("   " + oView.getClass().getSimpleName() + ": " + ((TextView) oView).getText());
        }
        if (oView instanceof ViewGroup) {
            for (int intI = 0; intI < ((ViewGroup) oView).getChildCount(); intI++) {
                printTexts(((ViewGroup) oView).getChildAt(intI));
            }
        }
    }
}
