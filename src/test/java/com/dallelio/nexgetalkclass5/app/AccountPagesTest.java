/*
 * Robolectric tests that build RootFunction with flags written to shared preferences. They check
 * the settings and My Account lists, the logout confirmation and the exit dialog of the
 * no-internet screen. Helpers read row texts through the adapter, pop the next started activity
 * and build it to read its title, and click a button of the latest alert dialog. Helpers that act
 * idle the main looper afterward, so posted work has run before the asserts. setUp clears static
 * pjsip and handler state that would otherwise carry over from an earlier test.
 */
package com.dallelio.nexgetalkclass5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelio.nexgetalkclass5.app.callpackage.DisplayNotificationActivity;
import com.dallelio.sshc5.R;

import org.junit.Before;
import org.pjsip.pjsua2.Account;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 13 and 14 from RootFunction, and the dialogs of AlertClass. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // These are static fields, so a value left by an earlier test in the same run would still
        // be set; clearing them makes each test start without an account, call or handler.
        InitializePjsipStack.account = null;
        InitializePjsipStack.currentCall = null;
        HandlingWithoutInternetState.handler_ = null;
    }

    private RootFunction root() {
        RootFunction root = Robolectric.buildActivity(RootFunction.class).setup().get();
        // setup() drives create, start and resume; idling then runs whatever those steps posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** The rows' texts as the list draws them. */
    private List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with a null convertView, so the text read is what getView puts
            // into a fresh row.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Opens the next started screen and checks that it shows the title. */
    private void assertOpens(String title) throws Exception {
        // Each call consumes one recorded start, so calls have to follow the order in which
        // screens were opened.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The title is read from the first child of the content view, which is where the screens
        // under test put it.
        assertEquals(title, ((TextView) content.getChildAt(0)).getText().toString());
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsListsRowsByFlagsAndEachOpensItsScreen() throws Exception {
        ListView list = root().findViewById(R.id.setting_list_view);
        // Building RootFunction also starts DialerSupportService.
        assertEquals(DialerSupportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Arrays.asList("Account Details", "About", "Logout"), rows(list, R.id.service_name));

        // Flags are stored as the string "true", not as booleans, and commit() writes at once so
        // the second RootFunction reads them.
        prefs.edit().putString("show_transfer_amount", "true").putString("show_voicemail", "true")
                .putString("show_cms", "true").putString("show_call_recording", "true").commit();
        list = root().findViewById(R.id.setting_list_view);
        List<String> rows = rows(list, R.id.service_name);
        assertEquals(Arrays.asList("Account Details", "Billing", "Voicemail", "Call Management Services",
                "Call Recordings", "About", "Logout"), rows);
        // Only indexes 0 to 5 are clicked; row 6, Logout, opens a dialog rather than a screen.
        for (int i = 0; i < 6; i++) {
            list.performItemClick(null, i, i);
            assertOpens(rows.get(i));
        }
    }

    @Test
    public void logoutAsksAndYesSignsOutToMainActivity() {
        prefs.edit().putString("subscriber_id", "1001").putString("password", "secret").putBoolean("logout_state", false).commit();
        Account account = new Account();
        InitializePjsipStack.account = account;
        ListView list = root().findViewById(R.id.setting_list_view);
        // With no row flags set the list is Account Details, About, Logout, so position 2 is
        // Logout.
        list.performItemClick(null, 2, 2);
        click(AlertDialog.BUTTON_NEGATIVE);
        // No keeps logout_state false and starts no screen.
        assertFalse(prefs.getBoolean("logout_state", true));
        assertNull(shadowOf(app).getNextStartedActivity());

        list.performItemClick(null, 2, 2);
        click(AlertDialog.BUTTON_POSITIVE);
        // Yes sets logout_state, deletes the SIP account, stops StartDallelioService and opens
        // MainActivity in a new task that clears the old one.
        assertTrue(prefs.getBoolean("logout_state", false));
        assertTrue(account.deleted);
        assertEquals(StartDallelioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void myAccountListsSevenRowsEachOpeningItsScreenAndBellAndAddMoney() throws Exception {
        // Stored as the opcode details store them; no app server listens, so the balance request fails.
        prefs.edit().putBoolean("show_my_account", true).putString("otp_api_server_ip", "127.0.0.1:1").commit();
        // Building the activity sends the balance requests at once; their failure answers are
        // posted to the main looper later and are drained by the wait at the end.
        RootFunction root = root();
        ListView list = root.findViewById(R.id.my_account_list_view);
        List<String> rows = rows(list, R.id.my_package_service_name);
        assertEquals(Arrays.asList("My Plans", "International Calling", "Account Activity", "Recharge",
                "Balance Transfer", "Customer Support", "About"), rows);
        // All seven My Account rows open screens, so each one is clicked and its title checked.
        for (int i = 0; i < 7; i++) {
            list.performItemClick(null, i, i);
            assertOpens(rows.get(i));
        }
        root.findViewById(R.id.add_money_button).performClick();
        assertOpens("Add Money");
        root.findViewById(R.id.notification_bell_icon).performClick();
        assertEquals(DisplayNotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Both balance requests (onCreateView, onStart) end in their alert here, not in a later test.
        for (int i = 0; i < 500 && ShadowAlertDialog.getShownDialogs().size() < 2; i++) {
            // The wait is up to 500 rounds of 10 ms, about five seconds, idling each round so
            // posted answers run. It stops early once two dialogs are shown and asserts nothing.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void noInternetScreenExitAsksAndClosesOnYes() {
        HandlingWithoutInternetState screen = Robolectric.buildActivity(HandlingWithoutInternetState.class).setup().get();
        // Back doesn't finish the screen; it shows the confirmation dialog that the click below
        // answers.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
