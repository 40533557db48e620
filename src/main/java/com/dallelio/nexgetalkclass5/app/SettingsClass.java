/*
 * Builds a settings fragment with a tinted header, a recolored status bar and a list of menu
 * entries. The entries depend on string preference flags and a DialerProperties switch.
 * getConfiguredSettings runs once in onCreateView, and its list is shared by the adapter and the
 * click listener. The adapter uses it for row labels and icons, and the listener uses it to pick
 * an activity or the logout alert. Both switch on the same literal labels, so renaming an entry
 * means changing getConfiguredSettings and both switches together. About and Logout are appended
 * last on every build.
 */
package com.dallelio.nexgetalkclass5.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallelio.nexgetalkclass5.app.billing.BillingActivity;
import com.dallelio.nexgetalkclass5.app.callrecording.UserCallRecordingDetailsRecyclerView;
import com.dallelio.nexgetalkclass5.app.vasservices.ShowAllVasServiceActivity;
import com.dallelio.nexgetalkclass5.app.voicemail.UserVoiceMailDetailsRecyclerView;
import com.dallelio.sshc5.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import utility.AndroidLogger;
import utility.ImageResize;

public class SettingsClass extends Fragment {
    private View mainView;
    private ListView settingsList;
    private ArrayList<String> settingArrayList;
    private SettingAdapter settingAdapter;

    /**
     * Runs only on API 21 and up. It reads mainView's context, so it must run after the layout is
     * inflated in onCreateView.
     */
    private void changeNotificationBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(mainView.getContext(), R.color.other_pages_top_bar_color_dark));
        }
    }

    /**
     * Each flag is stored as a string, and Boolean.parseBoolean is true only for "true" in any
     * case. A missing key, read with default "" or "false", therefore hides its entry. For
     * example, show_cdr "false" with show_recharge "TRUE" still adds Billing. The order of the
     * adds below is the order shown on screen.
     */
    private ArrayList<String> getConfiguredSettings(){

            ArrayList<String> finalSettingList = new ArrayList<>();

            SharedPreferences sharedPref = getContext().getSharedPreferences(getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);
            boolean cdr = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_cdr),""));
            boolean ta = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_transfer_amount),""));
            boolean recharge = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_recharge),""));
            boolean packages = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_package),"false"));
            boolean cms = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_cms),"false"));
            boolean voicemail = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_voicemail),"false"));
            boolean callrecording = Boolean.parseBoolean(sharedPref.getString(getContext().getResources().getString(R.string.show_call_recording),"false"));

            // A compile-time property, not a preference, controls the account entry.
            if ( DialerProperties.SHOW_USER_ACCOUNT_DETAILS ) {
                finalSettingList.add("Account Details");
            }
            // One Billing entry covers all three billing flags, so any one of them being true is
            // enough.
            if(cdr || ta || recharge) {
                finalSettingList.add("Billing");
            }
            if(voicemail){
                finalSettingList.add("Voicemail");
            }
            if(cms){
                finalSettingList.add("Call Management Services");
            }
            if(callrecording){
                finalSettingList.add("Call Recordings");
            }

            // These two are added unconditionally, so the list always has at least two rows and
            // Logout is always the last one.
            finalSettingList.add("About");
            finalSettingList.add("Logout");

            return finalSettingList;

    }


    /**
     * Must run before the adapter is attached in onCreateView, or settingsList is still null.
     */
    private void initializeViews(View v){

        settingsList = v.findViewById(R.id.setting_list_view);

    }

    public static SettingsClass newInstance() {
        return new SettingsClass();
    }

    /**
     * A missing header or title view throws inside the try and is only logged, so the rest of
     * onCreateView still runs.
     */
    private void setSettingTitleAndColor()
    {
        try
        {
            View headerView = mainView.findViewById(R.id.header);
            headerView.setBackgroundColor(getResources().getColor(R.color.other_pages_top_bar_color));

            TextView title = headerView.findViewById(R.id.title);
            title.setText(R.string.setting_heading);

        } catch (Exception e) {
            AndroidLogger.error(1,"SettingsClass", "setButtonImage", e);
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        mainView = inflater.inflate(R.layout.setting_class, container, false);

        setSettingTitleAndColor();
        changeNotificationBarColor();
        initializeViews(mainView);
        // The list must be filled before SettingAdapter is constructed, because the constructor
        // hands this same list to ArrayAdapter.
        settingArrayList = getConfiguredSettings();
        settingAdapter = new SettingAdapter(mainView.getContext());
        settingsList.setAdapter(settingAdapter);


        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // The position indexes the same settingArrayList that backs the adapter, so the
                // label clicked is the label shown in that row.
                switch (settingArrayList.get(position)) {
                    case "Account Details":
                        intent = new Intent(getContext(), AccountDetails.class);
                        break;
                    case "Billing":
                        intent = new Intent(getContext(), BillingActivity.class);
                        break;
                    case "Voicemail":
                        intent = new Intent(getContext(), UserVoiceMailDetailsRecyclerView.class);
                        break;
                    case "Call Recordings":
                        intent = new Intent(getContext(), UserCallRecordingDetailsRecyclerView.class);
                        break;
                    case "Call Management Services":
                        intent = new Intent(getContext(), ShowAllVasServiceActivity.class);
                        break;
                    case "About":
                        intent = new Intent(getContext(), AboutActivity.class);
                        break;
                    // Logout starts no activity and only opens the confirmation alert; the meaning
                    // of the final argument lies in AlertClass.
                    case "Logout":
                        AndroidLogger.log(Log.WARN,"logout clicked","User trying to logout??");
                        AlertClass.alertMethod(getContext(), "Do you want to Logout?", "", 2);
                        break;

                }
                // Stays null only for Logout or an unmatched label, and in those cases nothing is
                // started.
                if(intent!=null)
                    startActivity(intent);
            }
        });

        return mainView;
    }

    /**
     * Backed directly by the fragment's settingArrayList. The constructor's context is kept for
     * ImageResize in the holder.
     */
    class SettingAdapter extends ArrayAdapter<String> {
        private Context context;

        public SettingAdapter(Context c) {
            super(c, R.layout.list_view_item , settingArrayList);
            this.context = c;
        }


        /**
         * Inflates a fresh row on every call and ignores the recycled view v. That is acceptable
         * for a list of at most seven entries, but it costs an inflate per bind.
         */
        @Override
        @SuppressLint("ViewHolder")
        public View getView ( int position, View v, ViewGroup parent){

            View row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item,parent,false);
            String currentService = settingArrayList.get(position);
            ViewHolder holder = new ViewHolder();
            holder.setServiceName(row, currentService);
            return row;
        }

        /**
         * A new holder is created for each getView call and is not stored on the row. It only
         * binds that row's text and images once.
         */
        private class ViewHolder {

            public TextView serviceName;
            public ImageView serviceImage;
            public ImageView serviceRightArrow;
            public Switch serviceEnableDisable;

            public void setServiceName(View row, String currentService) {

                ImageResize imageResize = new ImageResize(context);

                serviceName = row.findViewById(R.id.service_name);
                serviceName.setTextSize(16);
                serviceName.setText(currentService);

                serviceImage = row.findViewById(R.id.service_image);
                serviceRightArrow = row.findViewById(R.id.service_right_arrow);
                serviceEnableDisable = row.findViewById(R.id.service_switch);

                // Settings rows never show the toggle switch, so it is hidden for every label.
                serviceEnableDisable.setVisibility(View.GONE);

                // Regular entries get a 14-sized icon plus a 20-sized right arrow. Logout gets a
                // 16-sized icon and no arrow. A label with no case leaves both images as the
                // layout defines them.
                switch (currentService) {

                    case "Account Details":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("User Account"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "Call Management Services":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("CMS"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "Billing":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Billing"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "Voicemail":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Voicemail"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "Call Recordings":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Call Recordings"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "MyPackage":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("International Calling Package"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "About":
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("About"), 14);
                        imageResize.setImage(serviceRightArrow, ImageDrawable.getDrawable("Right"), 20);
                        break;

                    case "Logout":
                        // INVISIBLE keeps the space but hides the divider. Because Logout is
                        // always last, no line is drawn under the final row.
                        row.findViewById(R.id.group_item_line).setVisibility(View.INVISIBLE);
                        imageResize.setImage(serviceImage, ImageDrawable.getDrawable("Logout"), 16);
                        break;
                }
            }
        }
    }
}
