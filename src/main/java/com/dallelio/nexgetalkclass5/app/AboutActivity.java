/*
 * Screen that shows only the title "About", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app;

public class AboutActivity extends TitleActivity {

    public AboutActivity() {
        super("About");
    }
}
