/*
 * Screen that shows only the title "Account Details", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app;

public class AccountDetails extends TitleActivity {

    public AccountDetails() {
        super("Account Details");
    }
}
