/*
 * Tests the incoming-call path from the pjsua2 account callback to the call notification and its
 * two actions. setUp signs in and registers the SIP account, which sets
 * InitializePjsipStack.account. ring then hands the account a parsed INVITE, runs the
 * IncomingCallService start that this records, and returns notification 2. The Contacts provider
 * answers phone lookups for three numbers: a name without a photo, a photo that can't be opened
 * and a photo served by openFile. Answer and decline are checked through the status code the Call
 * records, the removal of the notification and, for answer, the start of the call screen.
 */
package com.dallelio.nexgetalkclass5.app;

import static com.dallelio.nexgetalkclass5.app.StartDallelioServiceTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.PhoneLookup;

import com.dallelio.nexgetalkclass5.app.callpage.IncomingCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.pjsip_status_code;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs 8 and 9: a call arrives on the account as pjsua2 delivers it. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * The phone's contacts, knowing 2003 as Alice (no photo), 2004 as Carol, whose photo file is missing,
     * and 2005 as Dave, whose photo the provider serves itself.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the columns the caller asked for; any number not matched below leaves
            // it empty, so the app finds no contact.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Numbers are matched on the full lookup path, so "2003" matches and "20031" would
            // not.
            if (uri.getPath().equals(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/2003"))
                cursor.newRow().add(PhoneLookup.DISPLAY_NAME, "Alice");
            // Carol's photo points at a file that doesn't exist, so only her name can be used.
            if (uri.getPath().equals(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/2004"))
                cursor.newRow().add(PhoneLookup.DISPLAY_NAME, "Carol").add(PhoneLookup.PHOTO_URI, "file:///nonexistent/carol.jpg");
            // This content URI has the contacts authority, so opening it comes back to openFile
            // below once the provider is registered.
            if (uri.getPath().equals(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/2005"))
                cursor.newRow().add(PhoneLookup.DISPLAY_NAME, "Dave").add(PhoneLookup.PHOTO_URI, "content://com.android.contacts/display_photo/5");
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Each open writes a fresh 4 × 4 PNG to the cache directory and hands it back
            // read-only.
            File photo = new File(getContext().getCacheDir(), "dave.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining operations return neutral values; only query and openFile give data.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static OnIncomingCallParam invite(String number) {
        SipRxData rdata = new SipRxData();
        // The caller's number is the user part of the From URI. The display name "Bob" is in the
        // header too, yet the first test expects "Unknown" for 2002, so the title comes from the
        // contact lookup, not from the header.
        rdata.setWholeMsg("INVITE sip:1001@sip.test SIP/2.0\r\nFrom: \"Bob\" <sip:" + number + "@sip.test>;tag=7\r\n\r\n");
        OnIncomingCallParam prm = new OnIncomingCallParam();
        prm.setRdata(rdata);
        return prm;
    }

    @Before
    public void setUp() {
        signIn(true);
        // Registration sets InitializePjsipStack.account, which ring needs.
        new SIPRegistrationModel(app).startAccountRegistration();
    }

    private Notification ring(String number) {
        InitializePjsipStack.account.onIncomingCall(invite(number));
        // The account callback only records a service start; building and starting
        // IncomingCallService here is what posts notification 2.
        Robolectric.buildService(IncomingCallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(2);
    }

    @Test
    public void notificationNamesTheCallerOrUnknown() {
        Notification notification = ring("2002");
        // The provider isn't registered yet, so 2002 has no contact and the title falls back to
        // "Unknown".
        assertEquals("Unknown", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Incoming call from 2002", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Answer", notification.actions[0].title);
        assertEquals("Cancel", notification.actions[1].title);

        // The provider is registered under the contacts authority only now, after the first call
        // has been checked.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        assertEquals("Alice", ring("2003").extras.getString(Notification.EXTRA_TITLE));
        // The missing photo file still leaves Carol's name as the title.
        assertEquals("Carol", ring("2004").extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dave", ring("2005").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void answerAnswersAndOpensTheCallScreenDeclineDeclines() throws Exception {
        Notification notification = ring("2002");
        // Kept before the action runs because decline clears currentCall; the recorded status is
        // read through this reference.
        Call call = InitializePjsipStack.currentCall;
        notification.actions[0].actionIntent.send();
        // Sending the PendingIntent only queues its delivery; idling runs it before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pjsip_status_code.PJSIP_SC_OK, call.answeredWith);
        assertNull(shadowOf(manager).getNotification(2));
        assertEquals(IncomingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        notification = ring("2003");
        call = InitializePjsipStack.currentCall;
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pjsip_status_code.PJSIP_SC_DECLINE, call.hungUpWith);
        assertNull(InitializePjsipStack.currentCall);
        assertNull(shadowOf(manager).getNotification(2));
    }
}
