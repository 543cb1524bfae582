package com.evnevia.vibratingegg.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** The part the phone's read-only stand-in providers (Contacts, MediaLibrary) share: no writes. */
abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri oUri) {
        return null;
    }

    /**
     * Unlike the real providers, insert stores nothing and gives null; update and delete give 0.
     */
    @Override
    public Uri insert(Uri oUri, ContentValues oValues) {
        return null;
    }

    @Override
    public int delete(Uri oUri, String strSelection, String[] arrayArgs) {
        return 0;
    }

    @Override
    public int update(Uri oUri, ContentValues oValues, String strSelection, String[] arrayArgs) {
        return 0;
    }
}
