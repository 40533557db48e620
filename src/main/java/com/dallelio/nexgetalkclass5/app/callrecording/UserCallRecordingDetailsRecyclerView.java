/*
 * Screen that shows only the title "Call Recordings", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callrecording;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class UserCallRecordingDetailsRecyclerView extends TitleActivity {

    public UserCallRecordingDetailsRecyclerView() {
        super("Call Recordings");
    }
}
