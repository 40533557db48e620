/*
 * A screen whose only behavior of its own is the title it hands to TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.vasservices;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class ShowAllVasServiceActivity extends TitleActivity {

    public ShowAllVasServiceActivity() {
        super("Call Management Services");
    }
}
