/*
 * Drives the temperature feature through Robolectric. It covers turning detection on and off,
 * logging readings, the session list, the chart and its paging, deleting sessions, the accepted
 * reading range, the rules for starting sessions and logging, the detection thread's lifecycle and
 * a failed first database copy. Each test starts through TestApp, which resets the app's static
 * state and launches MainActivity. A test then either drives screens by clicks or seeds the
 * database directly with session and checks it with query. A session is a row in
 * TemperatureStartTimepoint, and its readings are TemperatureLog rows that share its TimepointID.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvarex.mysecretlover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {

    @Test
    public void turningDetectionOnShowsTheEggsReadingsEveryTwoSecondsAndLogsThem() throws Exception {
        // Detection needs a live link, so this test starts connected to the egg rather than only
        // opening the main screen.
        TestApp.startConnected();
        TemperatureActivity oTemp = TestApp.open(TemperatureActivity.class);
        ToggleButton oToggle = oTemp.findViewById(R.id.togglebtnEnableDetection_temp);
        TextView oReading = oTemp.findViewById(R.id.btnReading_temp);
        TextView oHint = oTemp.findViewById(R.id.txtHint_temp);
        // The click turns detection on, and idle(0) then runs what was posted to the main looper,
        // so the toast, hint, button and first reading are in place before the asserts.
        oToggle.performClick();
        TestApp.idle(0);
        assertEquals(text(R.string.temp_enabled_detection), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.status_with_colon) + text(R.string.temp_enabled_detection), oHint.getText().toString());
        assertEquals(text(R.string.temp_button_disabled_detection), oToggle.getText().toString());
        assertEquals(R.drawable.button_pink, shadowOf(oToggle.getBackground()).getCreatedFromResId());
        assertEquals("36.5℃", oReading.getText().toString());
        // The first reading was logged under the current session, whose ID the app keeps in
        // HolderTemperature; query binds it as text.
        int intSession = cVariable.HolderTemperature.TimepointID;
        assertEquals("36.5", query("select TemperatuerInC from TemperatureLog where TimepointID=?", intSession));
        assertEquals(View.INVISIBLE, TestApp.main.get().findViewById(R.id.imgTemp_main_elvarex).getVisibility());

        // The service's thread asks the egg again 2 s later.
        TestApp.egg.temperatureTenths = 372;
        // Polls for at most 100 rounds of 100 ms, about 10 s, and stops as soon as the new value
        // shows. The real sleep lets the service thread run, and idle(0) delivers the update it
        // posts to the main looper.
        for (int intI = 0; intI < 100 && !oReading.getText().toString().equals("37.2℃"); intI++) {
            Thread.sleep(100);
            TestApp.idle(0);
        }
        assertEquals("37.2℃", oReading.getText().toString());

        oTemp.findViewById(R.id.btnLog_temp).performClick();
        // next only reads the intent the Log button started; the log screen itself is not built
        // here.
        assertEquals(TemperatureLogActivity.class.getName(), TestApp.next(oTemp).getComponent().getClassName());
        // A second click turns detection off, which puts the unknown text back in the reading and
        // turns the button grey again.
        oToggle.performClick();
        assertEquals(text(R.string.temp_disabled_detection), ShadowToast.getTextOfLatestToast());
        assertEquals(text(R.string.unknown), oReading.getText().toString());
        assertEquals(text(R.string.temp_button_enabled_detection), oToggle.getText().toString());
        assertEquals(R.drawable.button_grey, shadowOf(oToggle.getBackground()).getCreatedFromResId());
        assertFalse(cVariable.giTempDetection.GetTempertureDetectionEnabledStatus());
    }

    @Test
    public void logListShowsTheSessionsWithReadingsNewestFirstWithTheirCounts() {
        TestApp.startMain(true);
        session(1, "2024-05-01 08:00:00", 36.5f, 36.6f);
        // Session 2 has no readings, so the list must leave it out: three sessions give a total of
        // 2.
        session(2, "2024-05-01 09:00:00");
        session(3, "2024-05-01 10:00:00", 37.0f, 37.1f, 37.2f);
        TemperatureLogActivity oLog = TestApp.open(TemperatureLogActivity.class);
        assertEquals(text(R.string.temp_total_logs) + 2,
                ((TextView) oLog.findViewById(R.id.txtTotal_temperatue_log)).getText().toString());
        ListView olsv = oLog.findViewById(R.id.lsv_temperatue_log);
        assertEquals(2, olsv.getAdapter().getCount());
        // The list is newest first, so session 3 (10:00, three readings) comes before session 1
        // (08:00, two readings); each row shows the start to the minute and the count.
        assertEquals("2024-05-01 10:00 3", row(olsv, 0, R.id.txtTimepoint_temperature_lsv_item, R.id.txtTotalLog_temperature_lsv_item));
        assertEquals("2024-05-01 08:00 2", row(olsv, 1, R.id.txtTimepoint_temperature_lsv_item, R.id.txtTotalLog_temperature_lsv_item));
    }

    @Test
    public void chartDrawsTheTappedSessionAndNextAndPreviousStepFromIt() {
        TestApp.startMain(true);
        session(1, "2024-05-01 08:00:00", 36.0f, 36.5f, 37.0f);
        session(2, "2024-05-01 09:00:00", 36.8f);
        session(3, "2024-05-01 10:00:00", 37.2f);
        TemperatureLogActivity oLog = TestApp.open(TemperatureLogActivity.class);
        // With the list newest first, position 2 is session 1, the oldest of three, so the header
        // reads 3/3.
        shadowOf((ListView) oLog.findViewById(R.id.lsv_temperatue_log)).performItemClick(2);
        TemperatureChartActivity oChart = TestApp.open(TemperatureChartActivity.class, TestApp.next(oLog));
        TextView oHeader = oChart.findViewById(R.id.txtTimepoint_temperature_chart);
        assertEquals("2024-05-01 08:00\n3/3", oHeader.getText().toString());
        LinearLayout oHolder = oChart.findViewById(R.id.linearChart_temperatue_chart);
        assertEquals(1, oHolder.getChildCount());
        Drawn oDrawn = new Drawn();
        View oGraph = oHolder.getChildAt(0);
        // The chart has no size until it is measured and laid out, and its drawing scales to
        // getWidth and getHeight, so it gets 480 by 400 before drawing into the recording canvas.
        oGraph.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        oGraph.layout(0, 0, 480, 400);
        oGraph.draw(oDrawn);
        // GraphView's own onDraw calls no drawLine, so both lines come from drawing the series of
        // three readings.
        assertEquals(2, oDrawn.lines);
        // containsAll ignores order and any further labels. The x labels are the reading minutes
        // 08:00 to 08:02, and the y labels include the data's top of 37.0 and bottom of 36.0.
        assertTrue(oDrawn.texts.toString(), oDrawn.texts.containsAll(
                List.of("08:00", "08:01", "08:02", "37.0℃", "36.6℃", "36.0℃")));

        Button obtnNext = oChart.findViewById(R.id.btnNext_temperature_chart);
        Button obtnPrev = oChart.findViewById(R.id.btnPrev_temperature_chart);
        // Prev moves to the newer neighbour, here from 3/3 to 2/3, the 09:00 session.
        obtnPrev.performClick();
        assertEquals("2024-05-01 09:00\n2/3", oHeader.getText().toString());
        // From 2/3 the first Next returns to 3/3 and the second wraps round to 1/3; Prev from 1/3
        // then wraps back to 3/3.
        obtnNext.performClick();
        obtnNext.performClick();
        assertEquals("2024-05-01 10:00\n1/3", oHeader.getText().toString());
        obtnPrev.performClick();
        assertEquals("2024-05-01 08:00\n3/3", oHeader.getText().toString());
    }

    @Test
    public void deletingACheckedSessionRemovesItsReadingsAndStartAndReloadsTheList() {
        TestApp.startMain(true);
        session(1, "2024-05-01 08:00:00", 36.5f);
        session(2, "2024-05-01 09:00:00", 36.8f, 36.9f);
        // Built through a controller rather than open, so the same screen can be paused and
        // resumed at the end to reload its list.
        ActivityController<TemperatureLogActivity> oLog = Robolectric.buildActivity(TemperatureLogActivity.class).setup();
        ListView olsv = oLog.get().findViewById(R.id.lsv_temperatue_log);
        // A long click on position 1, the older session 1, opens the delete screen with that
        // session already checked, hence the count of 1.
        olsv.getOnItemLongClickListener().onItemLongClick(olsv, null, 1, 0);
        TemperatureLogDeleteActivity oDel = TestApp.open(TemperatureLogDeleteActivity.class, TestApp.next(oLog.get()));
        TextView oChecked = oDel.findViewById(R.id.txtTotalChecked_temperatue_log_delete);
        assertEquals(text(R.string.already_selected_witch_colon) + 1, oChecked.getText().toString());
        CheckBox ochkAll = oDel.findViewById(R.id.chkCheckAll_temperatue_log_delete);
        // The first click on check-all checks both sessions; the second unchecks them all, so the
        // count is 0 before the single row is checked.
        ochkAll.performClick();
        assertEquals(text(R.string.already_selected_witch_colon) + 2, oChecked.getText().toString());
        ochkAll.performClick();
        // Lets the delete list lay out its rows so that getChildAt finds them.
        TestApp.idle(0);
        ListView olsvDel = oDel.findViewById(R.id.lsv_temperatue_log_delete);
        olsvDel.getChildAt(1).findViewById(R.id.chk_temperature_log_delete_lsv_item).performClick();
        assertEquals(text(R.string.already_selected_witch_colon) + 1, oChecked.getText().toString());

        oDel.findViewById(R.id.btnDelete_temperatue_log_delete).performClick();
        AlertDialog oDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The count resource holds a bare % where the number goes, so the expected ending is built
        // by replacing it with 1.
        assertTrue(shadowOf(oDialog).getMessage().toString().endsWith(text(R.string.temp_count_of_selected).replace("%", "1")));
        oDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertEquals(text(R.string.temp_log_already_deleted_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(oDel.isFinishing());
        // Both the readings and the start row of session 1 are gone, while session 2 keeps its two
        // readings.
        assertEquals("0", query("select count(*) from TemperatureLog where TimepointID=1"));
        assertEquals("0", query("select count(*) from TemperatureStartTimepoint where TimepointID=1"));
        assertEquals("2", query("select count(*) from TemperatureLog where TimepointID=2"));
        // The log screen reloads its list on resume, so pausing and resuming shows the list
        // without session 1.
        oLog.pause().resume();
        assertEquals(1, olsv.getAdapter().getCount());
        assertEquals("2024-05-01 09:00 2", row(olsv, 0, R.id.txtTimepoint_temperature_lsv_item, R.id.txtTotalLog_temperature_lsv_item));
    }

    @Test
    public void aDeleteThatFailsKeepsTheScreenOpenWithoutTheDeletedToast() {
        TestApp.startMain(true);
        session(1, "2024-05-01 08:00:00", 36.5f);
        TemperatureLogActivity oLog = TestApp.open(TemperatureLogActivity.class);
        ListView olsv = oLog.findViewById(R.id.lsv_temperatue_log);
        olsv.getOnItemLongClickListener().onItemLongClick(olsv, null, 0, 0);
        TemperatureLogDeleteActivity oDel = TestApp.open(TemperatureLogDeleteActivity.class, TestApp.next(oLog));
        // The main screen ends under it, closing the database.
        TestApp.main.pause().stop().destroy();
        oDel.findViewById(R.id.btnDelete_temperatue_log_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        // A failed delete must neither show the deleted toast nor finish the delete screen.
        assertFalse(text(R.string.temp_log_already_deleted_selected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(oDel.isFinishing());
    }

    @Test
    public void deleteScreenSaysWhenThereIsNoLogOrNothingIsChecked() {
        // The intent for the Bluetooth screen that MainActivity started is taken off first, so the
        // null check below sees only what the log screen starts.
        TestApp.next(TestApp.startMain(true));
        TemperatureLogActivity oLog = TestApp.open(TemperatureLogActivity.class);
        // With an empty database the log screen reports no log as soon as it opens.
        assertEquals(text(R.string.temp_no_any_log), ShadowToast.getTextOfLatestToast());
        oLog.findViewById(R.id.btnDelete_temperature_log).performClick();
        // With no log the delete button starts no screen at all.
        assertNull(TestApp.next(oLog));
        // Opened directly, the delete screen gives the same no-log message when Delete is pressed.
        TemperatureLogDeleteActivity oDel = TestApp.open(TemperatureLogDeleteActivity.class);
        oDel.findViewById(R.id.btnDelete_temperatue_log_delete).performClick();
        assertEquals(text(R.string.temp_no_any_log), ShadowToast.getTextOfLatestToast());

        // Once a session exists the button does open the delete screen, but with nothing checked
        // Delete only warns and opens no confirmation dialog.
        session(1, "2024-05-01 08:00:00", 36.5f);
        oLog = TestApp.open(TemperatureLogActivity.class);
        oLog.findViewById(R.id.btnDelete_temperature_log).performClick();
        oDel = TestApp.open(TemperatureLogDeleteActivity.class, TestApp.next(oLog));
        oDel.findViewById(R.id.btnDelete_temperatue_log_delete).performClick();
        assertEquals(text(R.string.no_any_selected), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void onlyReadingsFrom20To45AreShownAndLoggedDecodedFromTheHighAndLowBytes() {
        TestApp.startConnected();
        // Turned on as the main screen's prompt does; off the temperature screen the thread
        // waits a minute, so each reading here is the one asked for.
        cVariable.giTempDetection.SetTempertureDetectionEnabled(true);
        // Readings arrive in tenths of a degree. Only 20.0 to 45.0 inclusive are shown and logged,
        // so 19.9 and 45.1 show the out-of-range text and store nothing.
        String strOut = text(R.string.temp_out_of_range);
        assertEquals(strOut, read(199));   // high byte 0: the low byte alone, 19.9
        assertEquals(strOut, read(451));   // high byte 1: 256 + low 195, 45.1
        assertEquals("0", query("select count(*) from TemperatureLog"));
        assertEquals("20.0℃", read(200));  // low 200, unsigned
        // Backdating the stored reading by a minute lets the next one be logged, since a session
        // takes at most one reading a minute.
        exec("update TemperatureLog set Datetime=?", ago(1));  // one log a minute
        assertEquals("40.0℃", read(400));  // 256 + low 144
        exec("update TemperatureLog set Datetime=?", ago(1));
        assertEquals("45.0℃", read(450));  // 256 + low 194
        // Only the three readings inside the range were stored.
        assertEquals("20.0 40.0 45.0", query("select group_concat(TemperatuerInC, ' ') from TemperatureLog"));
        cVariable.giTempDetection.SetTempertureDetectionEnabled(false);
    }

    @Test
    public void aNewSessionStartsTwentyMinutesAfterTheLastOneStarted() {
        TestApp.startMain(true);
        // The first call finds no session, so it inserts session 1 stamped with the current time.
        assertEquals(1, cSysFun.GetNewTimePointID());
        assertEquals("1", query("select count(*) from TemperatureStartTimepoint"));
        // Backdated by 19 minutes the session is still current. At 20 minutes a new session 2 is
        // inserted, and a call straight after reuses it, so only two start rows exist.
        exec("update TemperatureStartTimepoint set Datetime=?", ago(19));
        assertEquals(1, cSysFun.GetNewTimePointID());
        exec("update TemperatureStartTimepoint set Datetime=?", ago(20));
        assertEquals(2, cSysFun.GetNewTimePointID());
        assertEquals(2, cSysFun.GetNewTimePointID());
        assertEquals("2", query("select count(*) from TemperatureStartTimepoint"));
    }

    @Test
    public void aSessionLogsAtMostOneReadingAMinute() {
        TestApp.startMain(true);
        // Given INVALID_ID, the insert takes the current session from GetNewTimePointID, which is
        // 1 on a fresh database, and records it in HolderTemperature.
        assertTrue(cSysFun.InsertNewTemperatureLog(cConst.INVALID_ID, 36.5f));
        assertEquals(1, cVariable.HolderTemperature.TimepointID);
        // A second reading within the same minute still returns true but adds no row, so the count
        // stays 1.
        assertTrue(cSysFun.InsertNewTemperatureLog(1, 36.6f));
        assertEquals("1", query("select count(*) from TemperatureLog where TimepointID=1"));
        // Moving the first reading a minute back makes room for the next one.
        exec("update TemperatureLog set Datetime=?", ago(1));
        assertTrue(cSysFun.InsertNewTemperatureLog(1, 36.7f));
        assertEquals("2", query("select count(*) from TemperatureLog where TimepointID=1"));
    }

    @Test
    public void detectionTurnedOnAgainOrAfterTheServiceEndsRunsOneLoop() throws Exception {
        TestApp.startMain(true);
        cVariable.giTempDetection.SetTempertureDetectionEnabled(true);
        // moThread is read after each enable. Enabling while a loop already runs, or after the
        // service was created and destroyed, must leave only the newest thread alive.
        Thread oFirst = getStaticField(TemperatureDetectionService.class, "moThread");
        cVariable.giTempDetection.SetTempertureDetectionEnabled(true);
        Thread oSecond = getStaticField(TemperatureDetectionService.class, "moThread");
        // Creating and destroying the service ends the running loop. The threads read before it
        // must then stop within a second, while the one started afterwards keeps running.
        Robolectric.buildService(TemperatureDetectionService.class).create().destroy();
        cVariable.giTempDetection.SetTempertureDetectionEnabled(true);
        oFirst.join(1000);
        oSecond.join(1000);
        assertFalse(oFirst.isAlive());
        assertFalse(oSecond.isAlive());
        Thread oThird = getStaticField(TemperatureDetectionService.class, "moThread");
        assertTrue(oThird.isAlive());
        // A further create and destroy ends the third thread as well.
        Robolectric.buildService(TemperatureDetectionService.class).create().destroy();
        oThird.join(1000);
        assertFalse(oThird.isAlive());
    }

    @Test
    public void aDatabaseCopyThatFailsOnFirstRunIsNotTakenForTheDatabase() throws Exception {
        TestApp.startMain(true);
        // A file stands where the project folder goes, so the database cannot be copied into it.
        File oFolder = new File(cDB.GetDBPath()).getParentFile();
        // The database file goes first because File.delete removes only an empty folder; a plain
        // file then takes the folder's place.
        new File(oFolder, cDB.DB_NAME).delete();
        oFolder.delete();
        assertTrue(oFolder.createNewFile());
        // DatabaseFirstChecking must report false rather than take the failed copy for the
        // database.
        assertFalse(cDB.DatabaseFirstChecking(RuntimeEnvironment.getApplication()));
        // Removing the file lets later tests create the folder again.
        oFolder.delete();
    }

    /** Records what a view draws: its texts and the number of lines. */
    private static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        int lines;

        /**
         * Only this drawText overload and drawLine are overridden. Every other call, such as save,
         * clipRect and restore, runs as on a plain Canvas.
         */
        @Override
        public void drawText(String strText, float x, float y, Paint oPaint) {
            texts.add(strText);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint oPaint) {
            lines++;
        }
    }

    /**
     * Sets the egg's next value in tenths, asks the app to read it, and runs the looper so the
     * result reaches the main screen. Returns the main screen's temperature text.
     */
    private static String read(int intTenths) {
        TestApp.egg.temperatureTenths = intTenths;
        BluetoothCtrl.ReadTemperature();
        TestApp.idle(0);
        return ((TextView) TestApp.main.get().findViewById(R.id.txtTemp_main_elvarex)).getText().toString();
    }

    /** A session starting at strStart with one reading a minute. */
    private static void session(int intID, String strStart, float... arrayReadings) {
        exec("insert into TemperatureStartTimepoint (TimepointID, Datetime) values (?, ?)", intID, strStart);
        // Reading i is stamped i minutes past the start's hour: substring(0, 14) keeps "2024-05-01
        // 08:", so reading 1 becomes "2024-05-01 08:01:00". The start's own minutes are replaced,
        // and more than 60 readings would give a minute of 60 or more.
        for (int intI = 0; intI < arrayReadings.length; intI++) {
            exec("insert into TemperatureLog (TimepointID, Datetime, TemperatuerInC) values (?, ?, ?)",
                    intID, strStart.substring(0, 14) + String.format("%02d:00", intI), arrayReadings[intI]);
        }
    }

    private static String row(ListView olsv, int intPosition, int intDatetimeID, int intTotalID) {
        // Builds a fresh row from the adapter with no recycled view, and joins its date text and
        // count text with a space.
        View oRow = olsv.getAdapter().getView(intPosition, null, olsv);
        return ((TextView) oRow.findViewById(intDatetimeID)).getText() + " "
                + ((TextView) oRow.findViewById(intTotalID)).getText();
    }

    private static void exec(String strSql, Object... arrayArgs) {
        // Uses the app's own connection, so the rows seeded here are what the screens read.
        cDB.GetCnn().execSQL(strSql, arrayArgs);
    }

    private static String query(String strSql, Object... arrayArgs) {
        // The arguments become strings because stringForQuery binds only strings. It returns the
        // first column of the first row.
        String[] arrayStrArgs = new String[arrayArgs.length];
        for (int intI = 0; intI < arrayArgs.length; intI++) {
            arrayStrArgs[intI] = String.valueOf(arrayArgs[intI]);
        }
        return DatabaseUtils.stringForQuery(cDB.GetCnn(), strSql, arrayStrArgs);
    }

    private static String ago(int intMinutes) {
        // Uses the same pattern as the seeded timestamps, in the default time zone. The long
        // factor keeps minutes times 60000 in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - intMinutes * 60000L));
    }

    private static String text(int intID) {
        return RuntimeEnvironment.getApplication().getString(intID);
    }
}
