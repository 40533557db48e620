/*
 * Resolves a phone number to a contact name and photo URI through the contacts PhoneLookup filter.
 * It uses the first match only, and always returns a ContactInfo, with fallbacks when nothing is
 * found.
 */
package com.dallelio.nexgetalkclass5.app.contactbookhelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import utility.AndroidLogger;

/**
 * Looks a phone number up in the phone's contacts.
 */
public class ContactInfoHelper {

    private static final String TAG = ContactInfoHelper.class.getSimpleName();
    /**
     * One shared instance; it holds no state, so callers can share it.
     */
    private static final ContactInfoHelper instance = new ContactInfoHelper();

    public static ContactInfoHelper getInstance() {
        return instance;
    }

    public ContactInfo getContactDetails(Context context, String number) {
        String name = null;
        String photoUri = null;
        try (Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI},
                null, null, null)) {
            // Only the first matching row is read; other contacts with the same number are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
                photoUri = cursor.getString(1);
            }
        } catch (Exception e) {
            // A failed query, such as one without contacts permission, falls through to the
            // fallback result below.
            AndroidLogger.error(1, TAG, "Exception while looking up contact", e);
        }
        // No match gives a null name and "noPhotoURI".
        return new ContactInfo(name, photoUri == null ? "noPhotoURI" : photoUri);
    }
}
