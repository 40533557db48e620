package com.dallelio.nexgetalkclass5.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dallelio.nexgetalkclass5.app.callpackage.AccountActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.AddMoneyActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.CountriesActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.CustomerServiceActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.DisplayNotificationActivity;
import com.dallelio.nexgetalkclass5.app.callpackage.FundTransfer;
import com.dallelio.nexgetalkclass5.app.callpackage.MyPlansRecyclerView;
import com.dallelio.nexgetalkclass5.app.callpackage.RechargeActivity;
import com.dallelio.nexgetalkclass5.app.database.DatabaseHelper;
import com.dallelio.nexgetalkclass5.app.network.NetworkChangeReceiver;
import com.dallelio.nexgetalkclass5.app.restapi.CommunicationManager;
import com.dallelio.nexgetalkclass5.app.restapi.interfacelistener.CallPackageBalanceListener;
import com.dallelio.nexgetalkclass5.app.restapi.interfacemodel.BalanceSuccessResponseObject;
import com.dallelio.sshc5.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import utility.AndroidLogger;
import utility.FontConverter;
import utility.ImageResize;

/*
 * This is my account Page,in which all the list of itesm like my plans,international calling plans,account activity,customer service,
 * about etc.
 */
public class MyAccountClass extends Fragment implements CallPackageBalanceListener {

    private static final String TAG = MyAccountClass.class.getSimpleName();
    /*View binding for my account details like balance , and add money button*/
    private View mainView; //main view
    private Button addMoneyButton;
    /*balance value text view*/
    private TextView balanceValueTextView;
    /*Label for the balance value*/
    private TextView balanceTextView;
    /*bell icon for notification list*/
    ImageView notificationIcon;
    /*progressbar setting*/
    private ProgressBar progressBar;
    /*list of services to be added in listview*/
    private ArrayList<String> myAccountClassServiceNames;
    /*reference for network change  broadcast receiver*/
    NetworkChangeReceiver networkChangeReceiver;

    /**
     * Fragments must keep a public no-argument constructor, because the framework calls it when it
     * recreates the fragment after a configuration change or process death.
     */
    public MyAccountClass() {
        // Empty constructor for adding fragment
    }

    public static MyAccountClass newInstance() {
        return new MyAccountClass();
    }


    /**
     * @return ArrayList that gets added with the services which will then be used by listview in my account page
     * Array of service which  gets added to the list of Service
     * This list of service holds all the list item name of listview
     */
    private ArrayList<String> addAllService() {
        // The field is replaced on each call, not cleared. The adapter and the item click handler
        // both index this same list by position, so rebuilding it without a new adapter would put
        // them out of step.
        myAccountClassServiceNames = new ArrayList<>();
        SharedPreferences sharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences(getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);
        // Both conditions must hold, or the list stays empty and the page shows only the balance
        // header. The preference reads as false when it was never written.
        if (DialerProperties.SHOW_PACKAGES  &&
                sharedPreferences.getBoolean(Objects.requireNonNull(getContext()).getResources().getString(R.string.show_my_account), false)) {
            // Insertion order is the on-screen row order, and the click handler maps a row back to
            // its label through this list.
            myAccountClassServiceNames.add(getResources().getString(R.string.my_plans));
            myAccountClassServiceNames.add(getResources().getString(R.string.international_calling));
            myAccountClassServiceNames.add(getResources().getString(R.string.account_activity));
            myAccountClassServiceNames.add(getResources().getString(R.string.voucher_recharge));
            myAccountClassServiceNames.add(getResources().getString(R.string.transfer_money));
            myAccountClassServiceNames.add(getResources().getString(R.string.customer_service));
            myAccountClassServiceNames.add(getResources().getString(R.string.about));
        }

        return myAccountClassServiceNames;

    }

    /**
     * Changes the colour of the status bar
     */

    private void changeNotificationBarColour() {
        // setStatusBarColor exists only from Lollipop, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = Objects.requireNonNull(getActivity()).getWindow();
            // A status bar colour is drawn only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
            // FLAG_TRANSLUCENT_STATUS is clear, so both flag changes are needed for the colour
            // below to show.
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(Objects.requireNonNull(getContext()),R.color.other_pages_top_bar_color_dark));
        }

    }

    private int getTotalOfNotification() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            return databaseHelper.getAllOfferAlerts().size(); /*this will get you the list of size of offer alerts*/
    }


    private void hideProgressBar() {
        // FLAG_NOT_TOUCHABLE blocks touches on the whole host window, not just this fragment.
        // Every path that ends a balance request has to come here, or the screen stays
        // unresponsive.
        Objects.requireNonNull(getActivity()).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

    private void initializeViews() {
        balanceValueTextView = mainView.findViewById(R.id.call_balance_value_text_view);
        addMoneyButton = mainView.findViewById(R.id.add_money_button);
        balanceTextView = mainView.findViewById(R.id.call_balance_text_view);
        progressBar = mainView.findViewById(R.id.progress_bar);
        notificationIcon = mainView.findViewById(R.id.notification_bell_icon);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DisplayNotificationActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Header images and text graphics */
    private void setHeaderImages() {


        /*Header*/
        View header = mainView.findViewById(R.id.header);
        /*Set background colour*/
        header.setBackgroundColor(getResources().getColor(R.color.other_pages_top_bar_color));
        TextView title = header.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_account) );
        FontConverter.convertFontForSSH(getContext(),title);
        FontConverter.convertFontForSSH(getContext(), balanceTextView);
        FontConverter.convertFontForSSH(getContext(), balanceValueTextView);
        FontConverter.convertFontForSSH(getContext(), addMoneyButton);
    }


    private void settingColorForViews() {
        /*This will set background color for ADD MONEY and BALACNE value*/
        balanceValueTextView.setTextColor(getResources().getColor(R.color.black));
        addMoneyButton.setBackgroundColor(getResources().getColor(R.color.ssh_blue_color));
        addMoneyButton.setTextColor(getResources().getColor(R.color.color_white));
    }

    private void showProgressBar() {
        // Blocks all input on the host window while the balance request runs. Only hideProgressBar
        // undoes it.
        Objects.requireNonNull(getActivity()).getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void getBalanceFailureResponse(String responseCode, String message) {
        // After the fragment is detached, getActivity() returns null and hideProgressBar would
        // throw from requireNonNull, so the flag clearing is skipped then.
        if(getActivity()!=null) {
            AndroidLogger.log(Log.WARN, TAG,"entered progressbar hide case in failure response");
            hideProgressBar();
        }
        // String concatenation turns a null message into the text "null" rather than passing null
        // on.
        AlertClass.alertMethod(getContext(), responseCode, ""+message,0);
    }

    @Override
    public void getBalanceSuccessResponse(BalanceSuccessResponseObject responseObject) {

        /*checking progress bar state*/

        if (getActivity() != null) {//checking if calling activity is not null,if it is not null to hide progress bar
            AndroidLogger.log(Log.WARN, TAG,"entered progressbar hide case in successs response");
            hideProgressBar();
        } else
            AndroidLogger.log(Log.WARN,TAG,"progress bar null case");


        balanceValueTextView.setText(responseObject.getBalanceStringForDialer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.my_account_class, container, false);
        // Must run first, because showProgressBar, setHeaderImages and settingColorForViews all
        // use the fields it binds, and those are null before.
        initializeViews();
        // Paired with hideProgressBar in both balance callbacks; the window ignores touches until
        // one of them arrives.
        showProgressBar();
        setHeaderImages();
        /*Change notification barcolour*/
        changeNotificationBarColour();

        // addAllService fills myAccountClassServiceNames here, before the click listener below can
        // read it.
        CallPackageAdapter callPackageAdapter = new CallPackageAdapter(getContext(), R.layout.my_account_class_list_item, addAllService());
        /*Server call request for balance details*/
        CommunicationManager communicationManager = new CommunicationManager(getContext(), this);
        // onStart sends the same request right after this view is created. On first display two
        // responses arrive, and each one hides the progress bar and rewrites the balance.
        communicationManager.getCallPackageBalance("CallPackageBalance");

        addMoneyButton.setText(getResources().getString(R.string.add_money));
        /*Setting adjacent color for views*/
        settingColorForViews();
        /*Opens the add money page on click*/
        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddMoneyActivity.class);
                startActivity(intent);
            }
        });
        /*balance TextView*/
        balanceTextView.setText(getResources().getString(R.string.my_balance));
        ListView listView = mainView.findViewById(R.id.my_account_list_view);
        listView.setAdapter(callPackageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*Intent of that particular item*/
                Intent itemIntent = null;
                // Dispatch is by the row's displayed text, so each label from resources must equal
                // one of these literals exactly. A label matching none leaves itemIntent null, and
                // the tap does nothing.
                switch (myAccountClassServiceNames.get(position)) {
                    /*Start page for international calling*/
                    case "International Calling":
                        itemIntent = new Intent(getContext(), CountriesActivity.class);
                        break;
                    /*Start Page for account activity*/
                    case "Account Activity":
                        itemIntent = new Intent(getContext(), AccountActivity.class);
                        break;
                    /*start page for customer support*/
                    case "Customer Support":
                        itemIntent = new Intent(getContext(), CustomerServiceActivity.class);
                        break;
                    /*start page for About class*/
                    case "About":
                        itemIntent = new Intent(getContext(),AboutActivity.class);
                        break;
                    case "Recharge":
                        itemIntent = new Intent(getContext(), RechargeActivity.class);
                        break;
                        case "My Plans":
                        itemIntent = new Intent(getContext(), MyPlansRecyclerView.class);
                        break;
                    case "Balance Transfer":
                        itemIntent = new Intent(getContext(), FundTransfer.class);
                        break;
                    // Logout starts no activity. It only raises a confirmation through AlertClass
                    // and leaves itemIntent null.
                    case "Logout":
                        AndroidLogger.log(Log.WARN,"logout clicked","User trying to logout??");
                       AlertClass.alertMethod(getContext(),"Do you want to Logout?","", 2);
                         break;
                }
                /*If the itemIntent has been initialized then start that intent*/
                if (itemIntent != null) {
                    startActivity(itemIntent);
                }
            }
        });
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidLogger.log(Log.WARN, TAG, "Checking Wifi or Mobile data start:activity pause");
        // Removes the receiver created in the matching onResume, which builds a new instance each
        // time. The two calls must stay paired, or unregisterReceiver throws
        // IllegalArgumentException for an unknown receiver.
        Objects.requireNonNull(getActivity()).unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        /*
         *Registration of broadcast for network state
         * whenever network state changed automatically
         * it gets called.
         * */
        networkChangeReceiver = new NetworkChangeReceiver();
        // Network changes are received only between onResume and onPause, never while the page is
        // in the background.
        Objects.requireNonNull(getActivity()).registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();

        /*Server call request for balance details*/
        CommunicationManager communicationManager = new CommunicationManager(getContext(), this);
        communicationManager.getCallPackageBalance("CallPackageBalance");
    }


    /**
     * A Custom adapter for my account class
     */
    class CallPackageAdapter extends ArrayAdapter<String> {
        private Context context;

        CallPackageAdapter(Context c, int layout, ArrayList<String> arrayList) {
            // The layout argument is ignored; every row uses my_account_class_list_item.
            super(c, R.layout.my_account_class_list_item, arrayList);
            this.context = c;
        }

        @NonNull
        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is never reused, which is what
            // the ViewHolder lint suppression covers. Rows are read from the outer field, the same
            // list instance given to this adapter.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.my_account_class_list_item, parent, false);

            /*catching all the service name from the myAccountClassService list */
            String serviceName = myAccountClassServiceNames.get(position);
            /*ViewHolder binds the name and image of the service*/
            ViewHolder viewHolder = new ViewHolder();
            /*Passing every views inside view and particular service names to the method*/
            viewHolder.setCallPackageServiceName(view, serviceName);
            return view;
        }

        /**
         * Created anew for every row and never stored as a view tag, so it only groups the lookups
         * for one bind.
         */
        private class ViewHolder {
            /*intialize position of each field*/
            TextView callPackageServiceName;
            ImageView serviceImage;
            ImageView arrowImage;


            /*Setter class*/
            void setCallPackageServiceName(View view, String serviceName) {
                ImageResize imageResize = new ImageResize(context);
                /*Service name*/
                callPackageServiceName = view.findViewById(R.id.my_package_service_name);
                FontConverter.convertFontForSSH(context,callPackageServiceName);
                callPackageServiceName.setText(serviceName);
                /*Image for the particular service*/
                serviceImage = view.findViewById(R.id.my_package_service_image);
                /*Right arrow image*/
                arrowImage = view.findViewById(R.id.service_my_package_right_arrow);
                /*Setting images according to the service name*/
                switch (serviceName) {
                    // Image keys differ from some row labels: "International Calling" uses
                    // "International Calling Package", "Customer Support" uses "Customer Service"
                    // and "Balance Transfer" uses "Fund Transfer". A label matching no case keeps
                    // the layout's default image.
                    case "My Plans":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("My Plans"), 7);
                        break;
                    case "International Calling":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("International Calling Package"), 7);

                        break;

                    case "Account Activity":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Account Activity"), 7);

                        break;

                    case "Customer Support":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Customer Service"), 7);

                        break;
                    case "Recharge":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Recharge"), 7);

                        break;
                    case "Balance Transfer":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Fund Transfer"), 7);

                        break;
                    case "About":

                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("About"), 7);

                        break;
                    case "Logout":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Logout"), 16);
                        break;
                }
               /*hiding the service switch*/
                view.findViewById(R.id.service_switch).setVisibility(View.INVISIBLE);
            }
        }
    }
}
