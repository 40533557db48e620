/*
 * Shows the remotePartyName and remotePartyNumber extras of its starting intent, one per line, in
 * a single TextView.
 */
package com.dallelio.nexgetalkclass5.app.callpage;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The call screen: shows the caller of the current call.
 */
public class IncomingCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView caller = new TextView(this);
        // A missing extra reads as null and is shown as the text "null".
        caller.setText(getIntent().getStringExtra("remotePartyName") + "\n" + getIntent().getStringExtra("remotePartyNumber"));
        setContentView(caller);
    }
}
