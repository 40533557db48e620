/*
 * Robolectric tests for DisplayNotificationActivity, which lists stored alerts on two tabs:
 * transactions on the first and offers on the second. Each test inserts rows through
 * DatabaseHelper, opens the activity and finds a tab's RecyclerView inside that tab's page of the
 * ViewPager. Rows are compared as title, message and date joined by "|". The tests cover expanding
 * rows, deleting by swipe and deleting every row on the visible tab from the menu, and they check
 * the database as well as the list after each change.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.nexgetalkclass5.app.voicemail.SwipeController;
import com.dallelio.sshc5.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes to the same database the activity reads, so rows inserted before open are listed.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * One timestamp shared by the rows a test inserts as new, so each of them is dated "Today".
     */
    private final String now = String.valueOf(System.currentTimeMillis());

    private DisplayNotificationActivity open() {
        // The main looper is run after setup, so the pager has built its pages before the tests
        // look them up.
        DisplayNotificationActivity activity = Robolectric.buildActivity(DisplayNotificationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page of a tab: the pager adds page 0 first. */
    private static ViewGroup page(DisplayNotificationActivity activity, int tab) {
        return (ViewGroup) ((ViewPager) activity.findViewById(R.id.notification_view_pager)).getChildAt(tab);
    }

    private static RecyclerView list(DisplayNotificationActivity activity, int tab) {
        // Both pages hold a list with the same id, so the search must start from the page; a
        // search from the activity would find only the first.
        return page(activity, tab).findViewById(R.id.display_notifications_recycler_view);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Joins the three fields, for example "Recharge|USD 5 added|Today", so one assertion
        // checks a whole row.
        return text(row, R.id.notification_title_text_view) + "|" + text(row, R.id.notification_text_view) + "|" + text(row, R.id.notification_date_text_view);
    }

    @Test
    public void tabsListTheirRowsDatedTodayOrYesterday() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The arguments go message, title, time in milliseconds as text, then type, which is why
        // the row below reads "Recharge|USD 5 added".
        db.insertTransactionAlert("USD 5 added", "Recharge", now, "transaction");
        db.insertTransactionAlert("USD 2 used", "Call", String.valueOf(yesterday.getTimeInMillis()), "transaction");
        db.insertOfferAlert("Half price calls", "offer.png", now, "offer");
        DisplayNotificationActivity activity = open();
        assertEquals(2, list(activity, 0).getAdapter().getItemCount());
        assertEquals("Recharge|USD 5 added|Today", row(list(activity, 0), 0));
        assertEquals("Call|USD 2 used|Yesterday", row(list(activity, 0), 1));
        // An offer row is titled "Promotion"; its second argument is a file name, not a title.
        assertEquals("Promotion|Half price calls|Today", row(list(activity, 1), 0));
    }

    /** A holder recycled for another row shows that row's state. */
    @Test
    public void arrowExpandsAndCollapsesARow() {
        db.insertTransactionAlert("USD 5 added", "Recharge", now, "transaction");
        db.insertTransactionAlert("USD 2 used", "Call", now, "transaction");
        RecyclerView transactions = list(open(), 0);
        View row = transactions.findViewHolderForAdapterPosition(0).itemView;
        // The holder is fetched again after each click, because the rebind may put another holder
        // at that position.
        row.findViewById(R.id.expand_collapse_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = transactions.findViewHolderForAdapterPosition(0).itemView;
        // When expanded, the text has no line limit and the image is shown; when collapsed, the
        // text is limited to one line.
        assertEquals(Integer.MAX_VALUE, ((TextView) row.findViewById(R.id.notification_text_view)).getMaxLines());
        assertEquals(View.VISIBLE, row.findViewById(R.id.notification_image_view).getVisibility());
        row.findViewById(R.id.expand_collapse_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = transactions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(1, ((TextView) row.findViewById(R.id.notification_text_view)).getMaxLines());

        transactions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.expand_collapse_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder expanded = transactions.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder collapsed = transactions.findViewHolderForAdapterPosition(0);
        // Rebinding the expanded holder to row 0 and the collapsed holder to row 1 swaps their
        // look, so the expanded state belongs to the row and not to the holder.
        transactions.getAdapter().onBindViewHolder(expanded, 0);
        transactions.getAdapter().onBindViewHolder(collapsed, 1);
        assertEquals(1, ((TextView) expanded.itemView.findViewById(R.id.notification_text_view)).getMaxLines());
        assertEquals(Integer.MAX_VALUE, ((TextView) collapsed.itemView.findViewById(R.id.notification_text_view)).getMaxLines());
    }

    @Test
    public void swipeDeletesThatRow() {
        db.insertTransactionAlert("USD 5 added", "Recharge", now, "transaction");
        db.insertTransactionAlert("USD 2 used", "Call", now, "transaction");
        RecyclerView transactions = list(open(), 0);
        // The controller is built directly and swiped left on row 0, which removes that row from
        // both the adapter and the database.
        new SwipeController(app, (DisplayNotificationAdapter) transactions.getAdapter())
                .onSwiped(transactions.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Call|USD 2 used|Today", row(transactions, 0));
        assertEquals(1, transactions.getAdapter().getItemCount());
        assertEquals("USD 2 used", db.getAllTransactionAlerts().get(0).getMessage());
        assertEquals(1, db.getAllTransactionAlerts().size());
    }

    @Test
    public void deleteAllFromMenuClearsOnlyTheVisibleTab() {
        db.insertTransactionAlert("USD 5 added", "Recharge", now, "transaction");
        db.insertOfferAlert("Half price calls", "offer.png", now, "offer");
        DisplayNotificationActivity activity = open();
        ((TabLayout) activity.findViewById(R.id.notification_tab_layout)).getTabAt(1).select();
        shadowOf(activity).clickMenuItem(R.id.delete_notificatiion);
        // Delete-all only takes effect once the confirm dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllOfferAlerts().size());
        assertEquals(1, db.getAllTransactionAlerts().size());
        // The emptied tab shows "No Records", the other tab keeps its row and the pager stays on
        // the offers page.
        assertEquals("No Records", text(page(activity, 1), R.id.no_record_text_view));
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.no_record_text_view).getVisibility());
        assertEquals(1, list(activity, 0).getAdapter().getItemCount());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.notification_view_pager)).getCurrentItem());
    }

    @Test
    public void offerNotificationOpensTheOffersTabThenATabTapShowsItsOwnPageForDeleteAll() {
        db.insertTransactionAlert("USD 5 added", "Recharge", now, "transaction");
        db.insertOfferAlert("Half price calls", "offer.png", now, "offer");
        // The "Offer Tab" action opens the activity on the offers tab.
        DisplayNotificationActivity activity = Robolectric.buildActivity(DisplayNotificationActivity.class, new Intent("Offer Tab")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.notification_tab_layout);
        ViewPager pager = activity.findViewById(R.id.notification_view_pager);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());

        // Selecting a tab moves the pager at once, before the looper runs.
        tabs.getTabAt(0).select();
        assertEquals(0, pager.getCurrentItem());
        // After the tab tap, delete-all clears transactions and leaves offers, so it follows the
        // page the user chose and not the one the intent opened.
        shadowOf(activity).clickMenuItem(R.id.delete_notificatiion);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllTransactionAlerts().size());
        assertEquals(1, db.getAllOfferAlerts().size());
        assertEquals(0, pager.getCurrentItem());
    }
}
