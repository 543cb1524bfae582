/*
 * Tests the media player screen and those it opens: playlist listing and playback, songs driving
 * the egg through the microphone, play modes and seeking, the library and remove screens that edit
 * the Playlist table, fullscreen video and the release of players and threads. Each test starts
 * connected with a fresh media library and gets the newest MediaPlayer through a create listener.
 * Files are written to external storage and put in the library with file(), and playlist() also
 * inserts their rows into the database through cDB.GetCnn(). Every screen opened goes into
 * mlstOpened so tearDown can destroy the ones a test left open, with the media screen always kept
 * at index 0.
 */
package com.evnevia.vibratingegg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvarex.mysecretlover.R;
import com.evnevia.vibratingegg.stubs.MediaLibrary;
import com.evnevia.vibratingegg.stubs.Microphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A common phone's screen: the playlist below the player shows several rows.
@Config(qualifiers = "w360dp-h740dp")
public class MediaTest {
    /**
     * Compared with the current text colour of a row's name to tell the selected row from the
     * others.
     */
    private static final int SELECTED = -2228043;
    private MediaLibrary moLib;
    private MediaPlayer moPlayer;
    /**
     * openMedia inserts at the front and open appends, so index 0 is always the media screen; a
     * test that destroys a screen itself removes it first so tearDown doesn't destroy it twice.
     */
    private final List<ActivityController<?>> mlstOpened = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.startConnected();
        moLib = MediaLibrary.install();
        // Overwritten on each creation, so moPlayer is always the most recent player, whether the
        // screen's or, in the last test, the service's.
        ShadowMediaPlayer.setCreateListener((oPlayer, oShadow) -> moPlayer = oPlayer);
    }

    @After
    public void tearDown() {
        // Whatever screens are still listed are taken through their teardown so state such as
        // players and threads doesn't carry into the next test.
        for (ActivityController<?> oScreen : mlstOpened) {
            oScreen.pause().stop().destroy();
        }
    }

    @Test
    public void playlistListsVideosThenSongsWithTotalsAndPlaysTheTappedRow() throws IOException {
        playlist("Blue.mp3", false, 125000);
        playlist("Amber.mp3", false, 61000);
        playlist("Clip.mp4", true, 90000);
        MediaActivity oMedia = openMedia();
        // Exact spacing matters: this screen puts five spaces before the songs count, the library
        // screen four.
        assertEquals("Video: 1     Songs: 2", text(oMedia, R.id.txtTotalMedia_media_elvarex));
        ListView olsv = oMedia.findViewById(R.id.lsvPlaylist_media_elvarex);
        // Videos come first, then songs by name: Amber precedes Blue although Blue was inserted
        // first. Durations are minutes and seconds: 125000 ms is 02:05, 61000 is 01:01 and 90000
        // is 01:30.
        String[][] arrayRows = {{"Clip", "01:30"}, {"Amber", "01:01"}, {"Blue", "02:05"}};
        for (int intI = 0; intI < 3; intI++) {
            assertEquals(arrayRows[intI][0], text(olsv.getChildAt(intI), R.id.txtMediaName_media_lib_lsv_item));
            assertEquals(arrayRows[intI][1], text(olsv.getChildAt(intI), R.id.txtDuration_media_lib_lsv_item));
            assertEquals(intI == 0 ? R.drawable.lsv_video : R.drawable.lsv_audio, shadowOf(olsv.getChildAt(intI)
                    .findViewById(R.id.imgIcon_media_lib_lsv_item).getBackground()).getCreatedFromResId());
        }

        // A song plays in the MediaPlayer; only its row takes the selected colour, and fullscreen
        // stays hidden for audio.
        tapRow(olsv, 2);
        assertEquals("Blue", text(oMedia, R.id.txtTitle_media_elvarex));
        assertEquals("02:05", text(oMedia, R.id.txtDuration_meida_elvarex));
        assertTrue(moPlayer.isPlaying());
        assertEquals(SELECTED, name(olsv, 2).getCurrentTextColor());
        assertNotEquals(SELECTED, name(olsv, 1).getCurrentTextColor());
        assertEquals(View.GONE, oMedia.findViewById(R.id.btnFullscreen_media_elvarex).getVisibility());

        // A video plays in the VideoView instead, the song's player stops, fullscreen shows and
        // the picture area hides.
        tapRow(olsv, 0);
        VideoView oVideo = oMedia.findViewById(R.id.video_media_elvarex);
        assertTrue(oVideo.isPlaying());
        assertFalse(moPlayer.isPlaying());
        assertTrue(shadowOf(oVideo).getVideoPath().endsWith("Clip.mp4"));
        assertEquals(View.VISIBLE, oMedia.findViewById(R.id.btnFullscreen_media_elvarex).getVisibility());
        assertEquals(View.GONE, oMedia.findViewById(R.id.linearPic_media_elvarex).getVisibility());
    }

    @Test
    public void aPlayingSongDrivesTheEggAndPauseStopsIt() throws Exception {
        playlist("Song.mp3", false, 200000);
        MediaActivity oMedia = openMedia();
        // An 850 Hz tone is band 4, shown as 4 and sent as 4.
        Microphone.tone(0.07, 850);
        // The tone is set before playback so the first readings already carry it.
        tapRow(oMedia.findViewById(R.id.lsvPlaylist_media_elvarex), 0);
        listen();
        assertEquals(4, TestApp.egg.strength);
        assertTrue(text(oMedia, R.id.txtVoiceFreqAndMotorStrength_media_elvarex).endsWith(",Strength: 4 gear, sent"));
        assertEquals(R.drawable.ic_button_pause, background(oMedia, R.id.btnPlayPause_media_elvarex));

        // Pausing stops the player, switches back to the play icon, returns the egg to 0 and
        // clears the reading text.
        oMedia.findViewById(R.id.btnPlayPause_media_elvarex).performClick();
        listen();
        assertFalse(moPlayer.isPlaying());
        assertEquals(R.drawable.ic_button_play, background(oMedia, R.id.btnPlayPause_media_elvarex));
        assertEquals(0, TestApp.egg.strength);
        assertEquals("", text(oMedia, R.id.txtVoiceFreqAndMotorStrength_media_elvarex));
    }

    @Test
    public void leavingWithinHalfASecondDropsTheStrengthStillPending() throws Exception {
        playlist("Song.mp3", false, 200000);
        // Outside media mode each strength follows the frequency 500 ms later.
        TestApp.egg.flag = 'f';
        MediaActivity oMedia = openMedia();
        Microphone.tone(0.07, 850);
        tapRow(oMedia.findViewById(R.id.lsvPlaylist_media_elvarex), 0);
        listen();
        assertEquals(4, TestApp.egg.strength);
        Thread.sleep(400);
        TestApp.idle(100);
        // Removing index 0 takes the media screen; 400 ms plus 100 ms after the reading, then 450
        // ms more, is when the pending strength would have landed.
        mlstOpened.remove(0).pause().stop().destroy();
        TestApp.idle(450);
        assertEquals(0, TestApp.egg.strength);
    }

    @Test
    public void nextAndPreviousWrapAroundAndThePlayModesSeekBarAndMissingFile() throws Exception {
        playlist("A.mp3", false, 100000);
        playlist("B.mp3", false, 100000);
        playlist("C.mp3", false, 100000);
        playlist("D.mp3", false, 100000);
        // D stays in the playlist and the library but its file is gone, to test playing a missing
        // file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "D.mp3").delete());
        MediaActivity oMedia = openMedia();
        oMedia.findViewById(R.id.btnPlayPause_media_elvarex).performClick();
        assertEquals("A", text(oMedia, R.id.txtTitle_media_elvarex));
        // From A, prev wraps to D, whose file is missing: a toast explains and the title still
        // reads A.
        oMedia.findViewById(R.id.btnPrev_media_elvarex).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File does not exist("));
        assertEquals("A", text(oMedia, R.id.txtTitle_media_elvarex));
        // The next prev reaches C, the one before D, so the failed attempt still moved the
        // position to D.
        oMedia.findViewById(R.id.btnPrev_media_elvarex).performClick();
        assertEquals("C", text(oMedia, R.id.txtTitle_media_elvarex));
        // Two nexts from C pass the missing D and wrap round to A.
        oMedia.findViewById(R.id.btnNext_media_elvarex).performClick();
        oMedia.findViewById(R.id.btnNext_media_elvarex).performClick();
        assertEquals("A", text(oMedia, R.id.txtTitle_media_elvarex));

        SeekBar oSeek = oMedia.findViewById(R.id.seekbarProgress_media_elvarex);
        shadowOf(oSeek).getOnSeekBarChangeListener().onStartTrackingTouch(oSeek);
        // With a 100 s file, progress 40 after the tracking touch ends puts the player at 40000
        // ms.
        oSeek.setProgress(40);
        shadowOf(oSeek).getOnSeekBarChangeListener().onStopTrackingTouch(oSeek);
        TestApp.idle(0);
        assertEquals(40000, moPlayer.getCurrentPosition());
        // 10 s of looper time plus real time for the screen's refresh: the bar and time text show
        // 50 s.
        TestApp.idle(10000);
        Thread.sleep(1200);
        TestApp.idle(0);
        assertEquals(50, oSeek.getProgress());
        assertEquals("00:50", text(oMedia, R.id.txtCurPlayingTime_media_elvarex));

        // The remaining 50 s reach the end of A and order play goes on to B.
        TestApp.idle(50000);
        assertEquals("B", text(oMedia, R.id.txtTitle_media_elvarex));
        int[][] arrayModes = {{R.drawable.ic_button_repeat_once, R.string.RepeatOnce},
                {R.drawable.ic_button_shuffle, R.string.Shuffle}, {R.drawable.ic_button_order_play, R.string.OderPlay}};
        // Each tap moves to the next mode, toasting its name and changing its icon; under repeat
        // once, another 100 s ends B and B plays again.
        for (int[] arrayMode : arrayModes) {
            oMedia.findViewById(R.id.btnPlayMode_media_elvarex).performClick();
            assertEquals(oMedia.getString(arrayMode[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(arrayMode[0], background(oMedia, R.id.btnPlayMode_media_elvarex));
            if (arrayMode[1] == R.string.RepeatOnce) {
                TestApp.idle(100000);
                assertEquals("B", text(oMedia, R.id.txtTitle_media_elvarex));
                assertTrue(moPlayer.isPlaying());
            }
        }
    }

    @Test
    public void theLibraryAddsTheCheckedMediaNotYetInThePlaylist() throws IOException {
        playlist("Zed.mp3", false, 180000);
        file("Film.mp4", true, 120000);
        file("Jingle.mp3", false, 30000);
        // Stored in the app's own files rather than external storage, yet the library lists it all
        // the same.
        File oAlarm = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Alarm.ogg");
        write(oAlarm);
        moLib.addSong(oAlarm, 70000);
        MediaActivity oMedia = openMedia();
        MediaLibActivity oLibScreen = open(MediaLibActivity.class, oMedia, R.id.btnMediaLib_media_elvarex);
        assertEquals("Video: 1    Songs: 2", text(oLibScreen, R.id.txtInfo_media_lib));
        ListView olsv = oLibScreen.findViewById(R.id.lsv_media_lib);
        // The library lists Zed too although it is already in the playlist.
        assertEquals("Film", name(olsv, 0).getText().toString());
        assertEquals("Alarm", name(olsv, 1).getText().toString());
        assertEquals("Zed", name(olsv, 2).getText().toString());

        // Check-all selects all three rows; tapping row 1's box unchecks Alarm, leaving 2.
        tap(oLibScreen.findViewById(R.id.chkCheckAll_media_lib));
        assertEquals("Selected: 3", text(oLibScreen, R.id.txtTotalChecked_media_lib));
        tap(olsv.getChildAt(1).findViewById(R.id.chkmedia_lib_lsv_item));
        assertEquals("Selected: 2", text(oLibScreen, R.id.txtTotalChecked_media_lib));
        oLibScreen.findViewById(R.id.btnAddSelected_media_lib).performClick();
        assertEquals("Added to the playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(oLibScreen.isFinishing());
        // Names come back sorted, so Film and Zed once each show that Zed, already present, wasn't
        // added again and unchecked Alarm wasn't added.
        assertEquals(List.of("Film", "Zed"), playlistNames());

        // The totals are only refreshed when the media screen resumes.
        mlstOpened.get(0).pause().resume();
        TestApp.idle(0);
        assertEquals("Video: 1     Song: 1", text(oMedia, R.id.txtTotalMedia_media_elvarex));
    }

    @Test
    public void removeDeletesTheLongPressedAndCheckedRows() throws IOException {
        playlist("A.mp3", false, 100000);
        playlist("B.mp3", false, 100000);
        playlist("C.mp3", false, 100000);
        MediaActivity oMedia = openMedia();
        ListView olsv = oMedia.findViewById(R.id.lsvPlaylist_media_elvarex);
        // A long press on row 1 (B) makes the media screen start the remove screen with that row
        // already checked; open with 0 taps nothing and only takes that intent.
        olsv.getOnItemLongClickListener().onItemLongClick(olsv, olsv.getChildAt(1), 1, 0);
        MediaRemoveActivity oRemove = open(MediaRemoveActivity.class, oMedia, 0);
        assertEquals("Selected: 1", text(oRemove, R.id.txtTotalChecked_media_remove));
        ListView olsvRemove = oRemove.findViewById(R.id.lsvPlaylist_media_remove);
        // Row 2 (C) is checked by hand, making two.
        tap(olsvRemove.getChildAt(2).findViewById(R.id.chkmedia_lib_lsv_item));
        assertEquals("Selected: 2", text(oRemove, R.id.txtTotalChecked_media_remove));
        oRemove.findViewById(R.id.btnRemove_media_remove).performClick();
        assertEquals("Removed the selected items", ShadowToast.getTextOfLatestToast());
        assertTrue(oRemove.isFinishing());
        // B and C are deleted from the Playlist table; after a resume the list shows the one row
        // left.
        assertEquals(List.of("A"), playlistNames());
        mlstOpened.get(0).pause().resume();
        TestApp.idle(0);
        assertEquals(1, olsv.getCount());
    }

    @Test
    public void libraryAndRemoveRefuseAnEmptyListAndNothingChecked() throws IOException {
        MediaActivity oMedia = openMedia();
        MediaLibActivity oLibScreen = open(MediaLibActivity.class, oMedia, R.id.btnMediaLib_media_elvarex);
        oLibScreen.findViewById(R.id.btnAddSelected_media_lib).performClick();
        assertEquals("No songs or videos on the phone", ShadowToast.getTextOfLatestToast());
        // Built with no intent, just to see its refusal when the playlist is empty.
        ActivityController<MediaRemoveActivity> oRemoveScreen = Robolectric.buildActivity(MediaRemoveActivity.class).setup();
        mlstOpened.add(oRemoveScreen);
        MediaRemoveActivity oRemove = oRemoveScreen.get();
        oRemove.findViewById(R.id.btnRemove_media_remove).performClick();
        assertEquals("The playlist is empty", ShadowToast.getTextOfLatestToast());
        // Neither refusal finishes its screen.
        assertFalse(oLibScreen.isFinishing() || oRemove.isFinishing());

        file("Song.mp3", false, 100000);
        // A fresh library screen now lists the new song, but nothing is checked yet.
        oLibScreen = open(MediaLibActivity.class, oMedia, R.id.btnMediaLib_media_elvarex);
        oLibScreen.findViewById(R.id.btnAddSelected_media_lib).performClick();
        assertEquals("Nothing checked", ShadowToast.getTextOfLatestToast());
        tap(oLibScreen.findViewById(R.id.chkCheckAll_media_lib));
        oLibScreen.findViewById(R.id.btnAddSelected_media_lib).performClick();
        mlstOpened.get(0).pause().resume();
        TestApp.idle(0);
        ListView olsv = oMedia.findViewById(R.id.lsvPlaylist_media_elvarex);
        olsv.getOnItemLongClickListener().onItemLongClick(olsv, olsv.getChildAt(0), 0, 0);
        oRemove = open(MediaRemoveActivity.class, oMedia, 0);
        // The long-pressed row arrives checked, so tapping its box unchecks it and the remove is
        // refused.
        tap(((ListView) oRemove.findViewById(R.id.lsvPlaylist_media_remove)).getChildAt(0)
                .findViewById(R.id.chkmedia_lib_lsv_item));
        oRemove.findViewById(R.id.btnRemove_media_remove).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Song"), playlistNames());
    }

    @Test
    public void addAndRemoveClaimNoSuccessAndStayOpenWhenTheDatabaseIsClosed() throws IOException {
        playlist("A.mp3", false, 100000);
        file("B.mp3", false, 100000);
        MediaActivity oMedia = openMedia();
        MediaLibActivity oLibScreen = open(MediaLibActivity.class, oMedia, R.id.btnMediaLib_media_elvarex);
        tap(oLibScreen.findViewById(R.id.chkCheckAll_media_lib));
        ListView olsv = oMedia.findViewById(R.id.lsvPlaylist_media_elvarex);
        olsv.getOnItemLongClickListener().onItemLongClick(olsv, olsv.getChildAt(0), 0, 0);
        MediaRemoveActivity oRemove = open(MediaRemoveActivity.class, oMedia, 0);
        // As the main screen leaves it when it is destroyed.
        cDB.CloseDatabase();
        // With the database closed, neither screen may toast success, finish or ask the playlist
        // to refresh.
        oLibScreen.findViewById(R.id.btnAddSelected_media_lib).performClick();
        assertNotEquals("Added to the playlist", ShadowToast.getTextOfLatestToast());
        oRemove.findViewById(R.id.btnRemove_media_remove).performClick();
        assertNotEquals("Removed the selected items", ShadowToast.getTextOfLatestToast());
        assertFalse(oLibScreen.isFinishing() || oRemove.isFinishing() || cVariable.HolderMedia.NeedToRefreshPlaylist);
        // Reopened at its usual path to show that the Playlist table is unchanged.
        cDB.OpenDatabase(cDB.GetDBPath());
        assertEquals(List.of("A"), playlistNames());
    }

    @Test
    public void fullscreenTakesThePositionHandsItBackAndFollowsThePlayMode() throws IOException {
        playlist("A.mp4", true, 100000);
        playlist("B.mp4", true, 100000);
        playlist("C.mp3", false, 100000);
        MediaActivity oMedia = openMedia();
        tapRow(oMedia.findViewById(R.id.lsvPlaylist_media_elvarex), 0);
        SeekBar oSeek = oMedia.findViewById(R.id.seekbarProgress_media_elvarex);
        oSeek.setProgress(40);
        shadowOf(oSeek).getOnSeekBarChangeListener().onStopTrackingTouch(oSeek);
        // The fullscreen screen must start on the same file at 40000 ms and keep playing.
        MediaVideoFullscreenActivity oFull = open(MediaVideoFullscreenActivity.class, oMedia, R.id.btnFullscreen_media_elvarex);
        VideoView oFullVideo = oFull.findViewById(R.id.videoview_video_fullscreen);
        assertTrue(shadowOf(oFullVideo).getVideoPath().endsWith("A.mp4"));
        assertEquals(40000, oFullVideo.getCurrentPosition());
        assertTrue(oFullVideo.isPlaying());

        // The position set in fullscreen is handed back to the media screen once Back finishes it.
        oFullVideo.seekTo(70000);
        oFull.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        oFull.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(oFull.isFinishing());
        mlstOpened.get(0).pause().resume();
        VideoView oVideo = oMedia.findViewById(R.id.video_media_elvarex);
        assertEquals(70000, oVideo.getCurrentPosition());
        assertTrue(oVideo.isPlaying());

        oFull = open(MediaVideoFullscreenActivity.class, oMedia, R.id.btnFullscreen_media_elvarex);
        oFullVideo = oFull.findViewById(R.id.videoview_video_fullscreen);
        // Completion moves on in order play to B, and the shared current index follows to 1.
        shadowOf(oFullVideo).getOnCompletionListener().onCompletion(null);
        assertTrue(shadowOf(oFullVideo).getVideoPath().endsWith("B.mp4"));
        assertEquals(1, cVariable.HolderMedia.CurIndex);
        // The next item is the song C, and the fullscreen screen finishes rather than play it.
        shadowOf(oFullVideo).getOnCompletionListener().onCompletion(null);
        assertTrue(oFull.isFinishing());
    }

    @Test
    public void closingTheScreensAndTheServiceReleasesTheirPlayersAndEndsThePolling() throws Exception {
        File oSong = file("Song.mp3", false, 100000);
        playlist("A.mp4", true, 100000);
        MediaActivity oMedia = openMedia();
        // The media screen's own player, taken before anything else creates one.
        MediaPlayer oPlayer = moPlayer;
        tapRow(oMedia.findViewById(R.id.lsvPlaylist_media_elvarex), 0);
        MediaVideoFullscreenActivity oFull = open(MediaVideoFullscreenActivity.class, oMedia, R.id.btnFullscreen_media_elvarex);
        // The polling thread of the first fullscreen screen, read before that screen is destroyed;
        // index 1 is that screen.
        Thread oPolling = ReflectionHelpers.getField(oFull, "moThreadListenPlayState");
        mlstOpened.remove(1).pause().stop().destroy();
        open(MediaVideoFullscreenActivity.class, oMedia, R.id.btnFullscreen_media_elvarex);
        // Opening a second fullscreen screen must not keep the first's thread alive; it must end
        // within 3 s.
        oPolling.join(3000);
        assertFalse(oPolling.isAlive());
        mlstOpened.remove(0).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(oPlayer).getState());

        // A service built alone: once it plays a file, moPlayer is its player, and destroying the
        // service must release it.
        ServiceController<MediaCtrlService> oService = Robolectric.buildService(MediaCtrlService.class).create();
        oService.get().SetFilePath(oSong.getPath());
        oService.get().SetPlayState(cConst.MEDIA_STATUS_PLAY);
        assertTrue(moPlayer.isPlaying());
        oService.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(moPlayer).getState());
    }

    @Test
    public void mediaModeIsEnteredAfterTheEggsAnswersAndKeptOnResume() {
        TestApp.egg.flag = 'f';
        MediaActivity oMedia = openMedia();
        assertTrue(text(oMedia, R.id.txtEnterMode_media_elvarex).startsWith("Failed to enter media mode"));
        assertFalse(cVariable.HolderMedia.EnteredMediaMode);
        mlstOpened.remove(0).pause().stop().destroy();

        TestApp.egg.flag = 's';
        oMedia = openMedia();
        assertTrue(cVariable.HolderMedia.EnteredMediaMode);
        assertEquals("Entered media mode", text(oMedia, R.id.txtEnterMode_media_elvarex));
        assertEquals(3, TestApp.egg.frequency);
        assertEquals(0, TestApp.egg.strength);

        // Reset to -1 so a mode request resent on resume would show; it stays -1, so the mode
        // isn't asked for again.
        TestApp.egg.frequency = -1;
        mlstOpened.get(0).pause().resume();
        TestApp.idle(1500);
        assertEquals("Entered media mode", text(oMedia, R.id.txtEnterMode_media_elvarex));
        assertEquals(-1, TestApp.egg.frequency);
    }

    /** Opens the media screen from the main screen's icon and lets it try media mode. */
    private MediaActivity openMedia() {
        TestApp.main.get().findViewById(R.id.imgMedia_main_elvarex).performClick();
        ActivityController<MediaActivity> oScreen =
                Robolectric.buildActivity(MediaActivity.class, TestApp.next(TestApp.main.get())).setup();
        // Kept at index 0 so tests and tearDown find the media screen there.
        mlstOpened.add(0, oScreen);
        // 1500 ms for the screen to try media mode before the test goes on.
        TestApp.idle(1500);
        return oScreen.get();
    }

    /** Taps the view of the given id (0 for none) on oFrom and opens the screen it starts. */
    private <T extends Activity> T open(Class<T> oClass, Activity oFrom, int intViewID) {
        if (intViewID != 0) {
            oFrom.findViewById(intViewID).performClick();
        }
        Intent oIntent = TestApp.next(oFrom);
        // Fails at once if the tap started a different screen than the one expected.
        assertEquals(oClass.getName(), oIntent.getComponent().getClassName());
        ActivityController<T> oScreen = Robolectric.buildActivity(oClass, oIntent).setup();
        mlstOpened.add(oScreen);
        TestApp.idle(0);
        return oScreen.get();
    }

    /** Makes a media file on the phone's external storage and puts it in the media library. */
    private File file(String strName, boolean blnVideo, int intDurationMS) throws IOException {
        File oFile = new File(Environment.getExternalStorageDirectory(), strName);
        write(oFile);
        if (blnVideo) {
            moLib.addVideo(oFile, intDurationMS);
        } else {
            moLib.addSong(oFile, intDurationMS);
        }
        return oFile;
    }

    private static void write(File oFile) throws IOException {
        try (FileOutputStream oOut = new FileOutputStream(oFile)) {
            // A small file, enough for the path to exist on storage.
            oOut.write(new byte[16]);
        }
    }

    /** Makes the file, puts it in the library and adds its row to the Playlist table. */
    private void playlist(String strName, boolean blnVideo, int intDurationMS) throws IOException {
        File oFile = file(strName, blnVideo, intDurationMS);
        ContentValues oValues = new ContentValues();
        // MediaID is the current row count plus one, so rows inserted in turn get 1, 2, 3.
        oValues.put("MediaID", playlistNames().size() + 1);
        // The extension is cut off: "Clip.mp4" becomes "Clip", the name the screens show.
        oValues.put("MediaName", strName.substring(0, strName.indexOf('.')));
        // Type 0 marks a video and 1 a song.
        oValues.put("MediaType", blnVideo ? 0 : 1);
        oValues.put("Path", oFile.getPath());
        oValues.put("Duration", cPblFun.GetDuration(intDurationMS));
        oValues.put("DurationInMS", intDurationMS);
        cDB.GetCnn().insert("Playlist", null, oValues);
    }

    private static List<String> playlistNames() {
        List<String> lstNames = new ArrayList<>();
        // Sorted by name, so assertions compare sorted lists and not insertion order.
        try (Cursor oCursor = cDB.GetCnn().rawQuery("SELECT MediaName FROM Playlist ORDER BY MediaName", null)) {
            while (oCursor.moveToNext()) {
                lstNames.add(oCursor.getString(0));
            }
        }
        return lstNames;
    }

    /** A finger's tap: a view that does not take touches ignores it. */
    private static void tap(View oView) {
        long lngNow = SystemClock.uptimeMillis();
        oView.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        oView.dispatchTouchEvent(MotionEvent.obtain(lngNow, lngNow, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle(0);
    }

    private static void tapRow(ListView olsv, int intPosition) {
        shadowOf(olsv).performItemClick(intPosition);
        TestApp.idle(0);
    }

    /** Waits while the microphone is read a few times and its readings reach the screen. */
    private static void listen() throws InterruptedException {
        // Six rounds of 200 ms real time and 600 ms looper time, about 1.2 s of real recording.
        for (int intI = 0; intI < 6; intI++) {
            Thread.sleep(200);
            TestApp.idle(600);
        }
    }

    private static TextView name(ListView olsv, int intPosition) {
        return olsv.getChildAt(intPosition).findViewById(R.id.txtMediaName_media_lib_lsv_item);
    }

    private static String text(Object oParent, int intID) {
        // Accepts an activity or a row view, so the same helper reads screen texts and list-row
        // texts.
        View oView = oParent instanceof Activity ? ((Activity) oParent).findViewById(intID) : ((View) oParent).findViewById(intID);
        return ((TextView) oView).getText().toString();
    }

    private static int background(Activity oActivity, int intID) {
        return shadowOf(oActivity.findViewById(intID).getBackground()).getCreatedFromResId();
    }
}
