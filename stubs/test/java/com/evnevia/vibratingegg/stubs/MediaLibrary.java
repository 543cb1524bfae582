package com.evnevia.vibratingegg.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the phone's media library: MediaStore's provider (authority "media") answering
 * queries for internal and external audio and video over the files a test gives it, and the
 * media player's knowledge of those files (their duration), so MediaPlayer can play them.
 * A file under the external storage directory is on the external volume, any other on the
 * internal one. A file's title is its name without the extension.
 */
public class MediaLibrary extends ReadOnlyProvider {
    private final List<Object[]> mlstRows = new ArrayList<>(); // _id, title, duration, _data, volume, kind

    /** Registers the library with the phone; the files given to it are then found by queries. */
    public static MediaLibrary install() {
        return Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    public void addSong(File oFile, int intDurationMS) {
        add(oFile, intDurationMS, "audio");
    }

    public void addVideo(File oFile, int intDurationMS) {
        add(oFile, intDurationMS, "video");
    }

    private void add(File oFile, int intDurationMS, String strKind) {
        String strName = oFile.getName();
        String strVolume = oFile.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                ? "external" : "internal";
        mlstRows.add(new Object[]{mlstRows.size() + 1, strName.replaceFirst("\\.[^.]*$", ""),
                intDurationMS, oFile.getPath(), strVolume, strKind});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(oFile.getPath()),
                new ShadowMediaPlayer.MediaInfo(intDurationMS, 0));
    }

    /** Uris are content://media/VOLUME/KIND/media, e.g. content://media/external/audio/media. */
    @Override
    public Cursor query(Uri oUri, String[] arrayProjection, String strSelection, String[] arrayArgs,
                        String strSortOrder) {
        // Unlike the real MediaStore provider, selection and its arguments are ignored. A sort
        // order works only as one bare column name, and values are compared as text, so a duration
        // of 120000 sorts before 90000.
        List<String> lstColumns = List.of(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DATA);
        List<Object[]> lstFound = new ArrayList<>();
        for (Object[] arrayRow : mlstRows) {
            if (arrayRow[4].equals(oUri.getPathSegments().get(0)) && arrayRow[5].equals(oUri.getPathSegments().get(1))) {
                lstFound.add(arrayRow);
            }
        }
        if (strSortOrder != null) {
            int intSortBy = lstColumns.indexOf(strSortOrder);
            lstFound.sort(Comparator.comparing(arrayRow -> String.valueOf(arrayRow[intSortBy])));
        }
        MatrixCursor oCursor = new MatrixCursor(arrayProjection);
        for (Object[] arrayRow : lstFound) {
            MatrixCursor.RowBuilder oRow = oCursor.newRow();
            for (String strColumn : arrayProjection) {
                oRow.add(arrayRow[lstColumns.indexOf(strColumn)]);
            }
        }
        return oCursor;
    }
}
