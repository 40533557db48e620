/*
 * Shows stored push notifications in a two-page pager, with transactions on page 0 and offers on
 * page 1, and keeps the tab strip and the pager in step. onCreate finds the views, then
 * setPageAdapter installs a NotificationPagerAdapter. Its instantiateItem reads each page's rows
 * from DatabaseHelper and wraps them in a DisplayNotificationAdapter with a swipe handler.
 * tabPosition is the shared state: the tab listener writes it, and both the delete-all path and
 * the single-delete callback read it to pick a category. The toolbar delete item asks for
 * confirmation, clears the current category in the database and rebuilds the pager so both pages
 * reload.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dallelio.nexgetalkclass5.app.ImageDrawable;
import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.nexgetalkclass5.app.pushnotifications.NotificationDetails;
import com.dallelio.nexgetalkclass5.app.pushnotifications.NotificationRecords;
import com.dallelio.nexgetalkclass5.app.voicemail.SwipeController;
import com.dallelio.sshc5.R;

import java.util.ArrayList;
import java.util.List;

import utility.AndroidLogger;
import utility.ImageResize;

public class DisplayNotificationActivity extends AppCompatActivity implements DisplayNotificationAdapter.DeleteNotificationListener {

    private static final String TAG = DisplayNotificationActivity.class.getSimpleName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the tab last reported to onTabSelected: 0 for transactions, 1 for offers.
     * deleteAllItems and updateNotificationList read it to decide which category they act on, and
     * setPageAdapter returns the pager to it after a rebuild.
     */
    private int tabPosition;
    MenuItem deleteMenu;
    /**
     * One list per category, filled through updateNotificationList after a single swipe delete;
     * both start empty, and the pages load their own lists from the database.
     */
    ArrayList<NotificationDetails> transactionNotificationDetailsList=new ArrayList<>();
    ArrayList<NotificationDetails> offerNotificationDetailsList=new ArrayList<>();

    /**
     * Runs on the dialog's YES button; the dialog closes itself after the click, so only the
     * delete is needed here.
     */
    private void confirmDeleteAll(DialogInterface dialog, int which) {
        deleteAllItems();

    }

    /**
     * Colours the status bar only on API 21 and above, where Window.setStatusBarColor exists; the
     * system-bar-backgrounds flag must be set and the translucent flag cleared for that colour to
     * be drawn.
     */
    private void changeNotificationBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.other_pages_top_bar_color_dark));
        }
    }




    /**
     * Clears every stored notification in the current tab's category, then rebuilds the pager so
     * both pages re-read the database. Position 0 maps to "transaction" and 1 to "offer"; any
     * other value leaves the name empty, and the empty name is still passed to
     * clearAllNotifications. An exception is logged and the pager stays as it was, because the
     * rebuild sits inside the try.
     */
    private void deleteAllItems() {

        AndroidLogger.log(Log.WARN, TAG, "position for delete" + tabPosition);
        String tabName = "";
        try {
            if (tabPosition == 0) {
                tabName = "transaction";
            } else if (tabPosition == 1) {
                tabName = "offer";
            }
            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

            dbHelper.clearAllNotifications(tabName);
            AndroidLogger.log(Log.WARN, TAG, "after delete size" + transactionNotificationDetailsList.size());
            setPageAdapter();
        } catch (Exception e) {
            AndroidLogger.log(Log.WARN, TAG, "Exception" + e);
            e.printStackTrace();
        }
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void initialiseView() {
        tabLayout = findViewById(R.id.notification_tab_layout);
        viewPager = findViewById(R.id.notification_view_pager);

    }

    /**
     * Creates a fresh adapter rather than notifying the old one, so every page is inflated and
     * queried again. The tab listener stores the tapped position in tabPosition and moves the
     * pager. The page-change listener selects the tab when the user swipes, which fires
     * onTabSelected as well, so tabPosition follows both taps and swipes.
     */
    private void setPageAdapter() {
        NotificationPagerAdapter notificationPagerAdapter = new NotificationPagerAdapter(this);
        viewPager.setAdapter(notificationPagerAdapter);
        // A new adapter shows page 0; the selected tab's page is shown again.
        viewPager.setCurrentItem(tabPosition);
        // Each delete-all comes back here, so the listeners of the last pass are dropped first.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
                AndroidLogger.log(Log.WARN, TAG, "current tab is" + tabPosition);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    /**
     * Makes the toolbar the action bar, so the delete item inflated in onCreateOptionsMenu appears
     * in it, and wires the back arrow to finish the activity.
     */
    private void settingHeader() {
        Toolbar toolbar = findViewById(R.id.header_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ImageResize imageResize = new ImageResize(this);
        toolbar.setBackgroundColor(getResources().getColor(R.color.other_pages_top_bar_color));
        TextView textView = toolbar.findViewById(R.id.title_toolbar);
        textView.setText("Notification");
        ImageView backButton = toolbar.findViewById(R.id.back_button_toolbar);
        imageResize.setImage(backButton, ImageDrawable.getDrawable("Back Button"), 13);
        backButton.setOnClickListener(clickedView -> onBackButtonClick(clickedView));
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }


    /**
     * initialiseView must run before setPageAdapter, which uses the pager and tab layout it finds.
     * The Offers tab is selected only after setPageAdapter has attached the tab listener, so the
     * selection also sets tabPosition to 1 and turns the pager. If it were selected earlier,
     * tabPosition would stay 0 and a delete-all would clear transactions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_notifications);
        initialiseView();
        setPageAdapter();
        // The offer notification's tap opens the list on the Offers tab.
        if ("offer Tab".equalsIgnoreCase(getIntent().getAction())) {
            tabLayout.getTabAt(1).select();
        }
        settingHeader();
        changeNotificationBarColor();


    }

    /**
     * Keeps the delete item in deleteMenu; returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.delete_menu, menu);
        deleteMenu = menu.findItem(R.id.delete_notificatiion);
        return true;

    }

    /**
     * The confirm dialog cannot be closed by back or by a touch outside it, so only YES, which
     * clears the current tab, or NO closes it. It is shown only while the activity is not
     * finishing, since a dialog needs a live window. Any item returns true as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.delete_notificatiion) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete");
            builder.setCancelable(false);
            builder.setMessage("Do you want to clear all notification");
            builder.setPositiveButton("YES", (dialog, which) -> confirmDeleteAll(dialog, which));

            builder.setNegativeButton("NO", (dialog, which) -> dialog.cancel());
            builder.create();
            if (!isFinishing()) {
                builder.show();
            }
        }
        return true;

    }

    /**
     * Called by DisplayNotificationAdapter after a single delete with its shortened list, which is
     * stored for the tab that tabPosition names. The cast needs an ArrayList, which is what
     * getDataFromDatabase builds.
     */
    @Override
         public void updateNotificationList(List<NotificationDetails> notificationDetails) {
        if(tabPosition==0) {
            transactionNotificationDetailsList = (ArrayList<NotificationDetails>) notificationDetails;
        }
        else  if(tabPosition==1) {
            offerNotificationDetailsList = (ArrayList<NotificationDetails>) notificationDetails;
       }
    }


    /**
     * Builds the two pages, each a RecyclerView filled straight from the database when the pager
     * instantiates it. recyclerView, displayNotificationAdapter and layoutManager are shared
     * fields that each instantiateItem overwrites, so setSwipeController works on whichever page
     * was built most recently.
     */
    public class NotificationPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        private RecyclerView recyclerView;
        private DisplayNotificationAdapter displayNotificationAdapter;
        private LinearLayoutManager layoutManager;
        private TextView noRecordsTextView;
        private List<NotificationDetails> transactionNotificationdetails;
        private List<NotificationDetails> offerNotificationdetails;


        public NotificationPagerAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }



        /**
         * Maps database records into NotificationDetails. "offer" in any letter case reads offer
         * alerts, and any other name reads transaction alerts. Timestamp, id, message and title
         * are copied for both categories, the file name only for offers. add(i, details) appends,
         * because i always equals the list's current size. With no records the result is an empty
         * list, not null.
         */
        private List<NotificationDetails> getDataFromDatabase(String tabName) {

            DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
            List<NotificationRecords> notifications;
            List<NotificationDetails> notificationdetails=new ArrayList<>();

            if (tabName.equalsIgnoreCase("offer")) {
                notifications = dbHelper.getAllOfferAlerts();
            } else {
                notifications = dbHelper.getAllTransactionAlerts();
            }

            for (int i = 0; i < notifications.size(); i++) {
                NotificationDetails details=new NotificationDetails();
                details.setTimeStamp(notifications.get(i).getTimeStamp());
                details.setId(notifications.get(i).getId());
                details.setMessage(notifications.get(i).getMessage());
                details.setTitle(notifications.get(i).getTitle());
                if(tabName.equalsIgnoreCase("offer")){
                    details.setFileName(notifications.get(i).getFileName());

                }
                notificationdetails.add(i,details);
            }
            AndroidLogger.log(Log.WARN, TAG, "NOTIFICATION SIZE" + notificationdetails.size());
            return notificationdetails;
        }

        /**
         * Looks up the recycler and the empty-state label inside the page just inflated, not in
         * the activity, so each page gets its own views.
         */
        private void initialiseView(ViewGroup container) {
            recyclerView = container.findViewById(R.id.display_notifications_recycler_view);
            noRecordsTextView = container.findViewById(R.id.no_record_text_view);
        }

        private void setNoRecordsText() {
            noRecordsTextView.setVisibility(View.VISIBLE);
            noRecordsTextView.setText("No Records");
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object viewOfObject) {
            container.removeView((View) viewOfObject);
        }

        /**
         * Fixed at two pages; instantiateItem builds only positions 0 and 1 and returns null for
         * any other.
         */
        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Each page is inflated without attaching, added to the container by hand and returned
         * itself as the key object; isViewFromObject matches that object and destroyItem removes
         * it. The list adapter is set only when rows exist. With none, the label shows "No
         * Records" and the recycler has no adapter, yet the swipe helper is still attached. Item
         * animations are turned off on both pages.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    ViewGroup viewTransaction = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.display_notification_recycler_view, container, false);
                    initialiseView(viewTransaction);
                    transactionNotificationdetails= getDataFromDatabase("transaction");
                    AndroidLogger.log(Log.WARN, TAG, "transaction size" + transactionNotificationdetails.size());
                    layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);



                    displayNotificationAdapter = new DisplayNotificationAdapter(context, DisplayNotificationActivity.this, transactionNotificationdetails);

                    if (transactionNotificationdetails != null && transactionNotificationdetails.size() != 0) {
                        recyclerView.setAdapter(displayNotificationAdapter);
                    } else {
                        setNoRecordsText();
                    }
                    setSwipeController();
                    recyclerView.setItemAnimator(null);
                    container.addView(viewTransaction);
                    return viewTransaction;
                case 1:
                    ViewGroup offerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.display_notification_recycler_view, container, false);
                    initialiseView(offerView);
                    offerNotificationdetails=getDataFromDatabase("offer");
                    AndroidLogger.log(Log.WARN, TAG, "offer size" + offerNotificationdetails.size());
                    layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    displayNotificationAdapter = new DisplayNotificationAdapter(context, DisplayNotificationActivity.this, offerNotificationdetails);
                    if (offerNotificationdetails != null && offerNotificationdetails.size() != 0) {
                        AndroidLogger.log(Log.WARN, TAG, "offXer size" + offerNotificationdetails.size());
                        recyclerView.setAdapter(displayNotificationAdapter);
                    } else {
                        setNoRecordsText();
                    }
                    recyclerView.setItemAnimator(null);
                    container.addView(offerView);
                    setSwipeController();
                    return offerView;
                default:
                    return null;

            }
        }


        /**
         * Wraps the current displayNotificationAdapter in a SwipeController and attaches it to the
         * current recyclerView, so it must run after both fields are set for the page being built.
         */
        private void setSwipeController() {


            SwipeController swipeController = new SwipeController(getApplicationContext(), displayNotificationAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
            itemTouchHelper.attachToRecyclerView(recyclerView);


        }




        /**
         * Pages are keyed by their own root view, so a view matches only the exact object that
         * instantiateItem returned.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return (view == o);
        }
    }


}
