package com.evnevia.vibratingegg.stubs;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts (the ContactsContract provider): over the contacts a test
 * adds, it answers a contact's URI with its _ID and display name, and the phone rows
 * (Phone.CONTENT_URI) with the numbers of the contact id asked for.
 */
public class Contacts extends ReadOnlyProvider {
    private final List<String> mlstNames = new ArrayList<>();
    private final List<String[]> mlstNumbers = new ArrayList<>();

    /** Registers the provider for ContactsContract's authority, with no contacts. */
    public static Contacts setUp() {
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact and returns its URI, as the contact picker hands it back. */
    public Uri add(String strName, String... arrayNumbers) {
        mlstNames.add(strName);
        mlstNumbers.add(arrayNumbers);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mlstNames.size());
    }

    @Override
    public Cursor query(Uri oUri, String[] arrayProjection, String strSelection, String[] arrayArgs, String strOrder) {
        if (oUri.equals(Phone.CONTENT_URI)) {
            MatrixCursor oCursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            int intId = Integer.parseInt(arrayArgs[0]);
            for (String strNumber : mlstNumbers.get(intId - 1)) {
                oCursor.addRow(new Object[] {intId, strNumber});
            }
            return oCursor;
        }
        int intId = (int) ContentUris.parseId(oUri);
        MatrixCursor oCursor = new MatrixCursor(new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        oCursor.addRow(new Object[] {intId, mlstNames.get(intId - 1)});
        return oCursor;
    }
}
