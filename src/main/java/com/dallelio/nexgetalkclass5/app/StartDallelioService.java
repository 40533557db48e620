/*
 * A started Android service that brings up the pjsip VoIP stack or re-registers it, depending on
 * the start intent. onStartCommand reads the intent extras and the logout state. If the user is
 * logged in, a start with appCurrentViewStatus "sipregistration" goes to the push path, which
 * starts SIP registration. Any other start goes to the normal path, which either initializes the
 * stack from stored credentials or asks OpcodePresenter for opcode info. The static
 * OpcodePresenter.recievedOpcodeDetails flag is shared state: it is set when a stored opcode is
 * found, cleared in onDestroy, and conditionally cleared in onTaskRemoved. onTaskRemoved reports
 * an exit, hangs up any active call, deletes the SIP account and stops the service.
 */
package com.dallelio.nexgetalkclass5.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dallelio.nexgetalkclass5.app.restapi.CommunicationManager;
import com.dallelio.sshc5.R;

import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_status_code;

import utility.AndroidLogger;

public class StartDallelioService extends Service {

    /**
     * Package-private so that AlreadyPresentOpcodeRunnable can use the same log tag.
     */
    String TAG = StartDallelioService.class.getSimpleName();
    /**
     * Overwritten by every onStartCommand before startStackForNormalLaunch reads it, so it always
     * reflects the latest start intent.
     */
    private String appInstallFromUpdate = "";

    /**
     * Has three outcomes. With a stored opcode key, it starts the stack or refetches. With no key
     * and the flag unset, it fetches opcode info. With no key but the flag already set, it only
     * logs.
     */
    private void startStackForNormalLaunch(){
        try
        {
            SharedPreferences sharedPref = getSharedPreferences(
                    getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);

            // Only the key's presence is tested, so an empty stored opcode still takes the
            // start-the-stack branch.
            boolean isOpcodePresent = sharedPref.contains(getResources().getString(R.string.opcode));

            if(isOpcodePresent)
            {
                AndroidLogger.log(Log.DEBUG, "StartDallelioService",
                        "opcode details  are present!!Lets check for username and password!!");

                // Once set, a later start that finds no stored key falls into the log-only branch
                // instead of fetching again. This lasts until onDestroy or onTaskRemoved clears
                // the flag.
                OpcodePresenter.recievedOpcodeDetails=true;

                // Missing credentials default to empty strings and are passed to
                // InitializePjsipStack unchanged.
                String username = sharedPref.getString(getResources().getString(R.string.subscriber_id), "");
                String sipPassword = sharedPref.getString(getResources().getString(R.string.password), "");
                String displayName = sharedPref.getString(getResources().getString(R.string.display_name), "");

                // When appInstallFromUpdate is "true", opcode info is fetched again instead of
                // starting the stack with the stored credentials. The field comes from the last
                // start intent; a missing extra (a "voip" push from the background sends none)
                // counts as not "true".
                if("true".equalsIgnoreCase(appInstallFromUpdate)){

                    new OpcodePresenter(StartDallelioService.this, "2019").getOpcodeInfoMethod();

                } else {
                    new InitializePjsipStack(StartDallelioService.this, username, sipPassword, displayName).initializePJStack();
                }
                if( DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED){
                    // Toast needs a Looper thread, so the message is posted to the main looper
                    // whichever thread reaches this point.
                    new Handler(Looper.getMainLooper()).post(new AlreadyPresentOpcodeRunnable(StartDallelioService.this));
                }

            }
            else if(!OpcodePresenter.recievedOpcodeDetails) {
                AndroidLogger.log(Log.DEBUG, "StartDallelioService",
                        "OpcodePresenter.receivedOpcodeDetails: " + OpcodePresenter.recievedOpcodeDetails);
                AndroidLogger.log(Log.DEBUG, "StartDallelioService",
                        "Trying to receive opcode details for OTP dialer with opcodeNumber: " + "2019");
                new OpcodePresenter(getApplicationContext(), "2019").getOpcodeInfoMethod();

                // Only logs; nothing here creates the account or retries.
                if(InitializePjsipStack.account == null) {
                    AndroidLogger.log(Log.WARN,TAG,"account is null in Start DallelioService");
                }

                if( DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            AndroidLogger.log(Log.DEBUG,TAG, " getting opcode details for OTP");
                            Toast.makeText(getApplicationContext(), "getting opcode details for OTP", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } else {

                if(InitializePjsipStack.account == null) {
                    AndroidLogger.log(Log.WARN,TAG,"account is null in Start DallelioService else case");
                }

                AndroidLogger.log(Log.DEBUG, "StartDallelioService",
                        "OpcodePresenter.receivedOpcodeDetails: "+OpcodePresenter.recievedOpcodeDetails);
                AndroidLogger.log(Log.DEBUG, "StartDallelioService",
                        "opcode number not present!!");
            }
        } catch(Exception e){
            // Any failure in this method is logged twice and swallowed, so onStartCommand still
            // returns normally.
            AndroidLogger.log(1,TAG,"Exception while trying to start stack for normal launch!!");
            AndroidLogger.error(1,TAG,"Exception while trying to start stack for normal launch!!", e);
        }

    }

    /**
     * Skips registration only when lastRegStatus equals exactly "Registration successful-OK";
     * every other status re-registers. A null lastRegStatus throws on equals, and the catch below
     * only logs it.
     */
    private void startStackForPushNotification() {
        try {
            AndroidLogger.log(1, "StartDallelioService", "Starting   Sip registration as we received push notification!!");

            AndroidLogger.log(Log.WARN, "StartDallelioService", "last reg status is: " + SIPRegistrationModel.lastRegStatus);

            if( !SIPRegistrationModel.lastRegStatus.equals("Registration successful-OK"))
            {

                new SIPRegistrationModel(StartDallelioService.this).startAccountRegistration();

                if( DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            AndroidLogger.log(Log.DEBUG,TAG, "Registration starting!! ");
                            Toast.makeText(getApplicationContext(), "Registration starting!! ", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            else{

                AndroidLogger.log(1,"StartDallelioService"," Not Starting Sip registration for received push notification!!");

                if( DialerProperties.SHOW_PUSH_NOTIFICATION_RECEIVED){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            AndroidLogger.log(Log.DEBUG,TAG, " No Registration starting!!");
                            Toast.makeText(getApplicationContext(), " No Registration starting!!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "Exception while trying to start for push notification!!", e);
        }


    }

    /**
     * Binding is not supported, so the service is used only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        try {
            super.onCreate();
            AndroidLogger.log(Log.WARN, "StartDallelioService", "onCreate Started");

            // From Android O, a service started in the foreground must call startForeground soon
            // after starting. Recreating a channel that already exists with the same id has no
            // effect. Below O, this block is skipped and the service runs as a plain background
            // service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                AndroidLogger.log(Log.DEBUG, "StartDallelioService", "Started service in oreo!!!!!");

                String NOTIFICATION_CHANNEL_ID = "Dialer_VOIP_channel";
                NotificationChannel defaultChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Dialer VOIP Service", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(defaultChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                builder.setContentTitle(getString(R.string.dialer));
                builder.setContentText(getString(R.string.voip_dialer));
                // Notification id 1 holds the foreground notification. This differs from id 10000,
                // which onTaskRemoved cancels.
                startForeground(1, builder.build());
            }
        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "StartDallelioService Class :: onCreate ()", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            AndroidLogger.log(1, TAG, "onDestroy Started");

            // Clears the shared flag, so a new instance whose preferences lack an opcode key will
            // fetch opcode info again.
            OpcodePresenter.recievedOpcodeDetails = false;

            AndroidLogger.log(Log.DEBUG, "", "recievedOpcodeDetails = false");

        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "StartDallelioService Class :: onDestroy ()", e);
            e.printStackTrace();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try
        {
            super.onStartCommand(intent, flags, startId);
            // When the user is logged in, this extra must be present. If it is missing, equals on
            // null throws below, the catch logs it, and neither stack path runs.
            String appCurrentViewStatus = intent.getStringExtra("appCurrentViewStatus");

            AndroidLogger.log(Log.WARN,TAG,"appCurrentViewStatus: "+appCurrentViewStatus);
            appInstallFromUpdate = intent.getStringExtra("appInstallFromUpdate");

            SharedPreferences sharedPref = getSharedPreferences(
                    getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);
            // Defaults to logged out. When REMOVE_USER_CREDENTIAL is true, the preference is never
            // read and notLoggedOut is true anyway. For example, with REMOVE_USER_CREDENTIAL false
            // and logout_state false, notLoggedOut is true and a stack path runs.
            boolean isLogout = true;

            if( !DialerProperties.REMOVE_USER_CREDENTIAL ) {
                isLogout = sharedPref.getBoolean(getResources().getString(R.string.logout_state), true);
            }

            AndroidLogger.log(Log.DEBUG,"StartDallelioService","onStart command Started");

            boolean notLoggedOut = ( DialerProperties.REMOVE_USER_CREDENTIAL|| !isLogout );

            if( notLoggedOut ) {

                if (appCurrentViewStatus.equals("sipregistration")) {

                    startStackForPushNotification();

                } else {

                    startStackForNormalLaunch();

                }
            }else {
                AndroidLogger.log(1,"StartDallelioService","check else statement "+isLogout);
            }

        } catch (Exception e) {
            AndroidLogger.error(1, TAG, "StartDallelioService Class :: onStartCommand ()", e);
            e.printStackTrace();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // another start intent arrives.
        return StartDallelioService.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try
        {
            super.onTaskRemoved(rootIntent);

            // The server address, opcode and subscriber id are read with empty defaults and handed
            // to CommunicationManager to report "Exit".
            SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.app_preferences), Context.MODE_PRIVATE);
            String postResponse = sharedPref.getString(getResources().getString(R.string.otp_api_server_ip),"");
            String IFOTPNumber = sharedPref.getString(getResources().getString(R.string.opcode),"");
            String subscriberId = sharedPref.getString(getResources().getString(R.string.subscriber_id),"");
            CommunicationManager communicationManager = new CommunicationManager(postResponse,IFOTPNumber,subscriberId,StartDallelioService.this);
            communicationManager.sendStatusToAppServer("Exit");

            AndroidLogger.log(Log.WARN,TAG, "onTaskRemoved");
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Cancels notification 10000 even without a call. The same cancel is repeated after a
            // successful hangup.
            notificationManager.cancel(10000);

            // Declines the active call, turns the speakerphone off and restores normal audio mode.
            // Any failure is only printed, so account cleanup below still runs.
            if (InitializePjsipStack.currentCall != null) {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
                try {
                    InitializePjsipStack.currentCall.hangup(prm);
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if( audioManager.isSpeakerphoneOn() ){
                        audioManager.setSpeakerphoneOn(false);
                    }
                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(10000);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try
            {
                // The account is deleted on every task removal. The flag and stack values are
                // reset only when opcode details were received and already_registered is false; if
                // already_registered is true, the flag survives for the next start.
                InitializePjsipStack.deletePJSipAccount();
                AndroidLogger.log(Log.DEBUG, TAG, "finished executing pjsip account killnexgeservice");
                boolean alreadyRegistered = sharedPref.getBoolean(getResources().getString(R.string.already_registered), false);
                AndroidLogger.log(Log.WARN, TAG, "already registered is"+alreadyRegistered);

                if( OpcodePresenter.recievedOpcodeDetails && !alreadyRegistered ){
                    OpcodePresenter.recievedOpcodeDetails=false;
                    AndroidLogger.log(Log.DEBUG, "", "recievedOpcodeDetails = false");
                    InitializePjsipStack.clearInitializePJSIPStackValues();
                }

            }catch (Exception e){
                e.printStackTrace();
            }


            try {
                AndroidLogger.log(1,TAG,"Thread sleep");
                // When startsfrombackground is false, stopSelf is delayed by 1500 ms. Otherwise
                // the service stops at once.
                if( !InitializePjsipStack.startsfrombackground)
                {
                    Thread.sleep(1500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopSelf();

        }catch (Exception e){
            AndroidLogger.error(1,TAG,"StartDallelioService Class :: onTaskRemoved ()",e);
            e.printStackTrace();
        }
    }

}
