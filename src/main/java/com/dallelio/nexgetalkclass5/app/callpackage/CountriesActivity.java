/*
 * Screen that shows only the title "International Calling", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class CountriesActivity extends TitleActivity {

    public CountriesActivity() {
        super("International Calling");
    }
}
