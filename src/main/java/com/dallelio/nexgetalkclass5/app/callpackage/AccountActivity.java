/*
 * Screen that shows only the title "Account Activity", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class AccountActivity extends TitleActivity {

    public AccountActivity() {
        super("Account Activity");
    }
}
