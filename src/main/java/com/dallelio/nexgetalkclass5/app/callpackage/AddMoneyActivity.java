/*
 * Screen that shows only the title "Add Money", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class AddMoneyActivity extends TitleActivity {

    public AddMoneyActivity() {
        super("Add Money");
    }
}
