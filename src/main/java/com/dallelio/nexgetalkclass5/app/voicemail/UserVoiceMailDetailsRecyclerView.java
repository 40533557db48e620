/*
 * A screen whose only behavior of its own is the "Voicemail" title it hands to TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.voicemail;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class UserVoiceMailDetailsRecyclerView extends TitleActivity {

    public UserVoiceMailDetailsRecyclerView() {
        super("Voicemail");
    }
}
