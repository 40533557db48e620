/*
 * Screen that shows only the title "Customer Support", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class CustomerServiceActivity extends TitleActivity {

    public CustomerServiceActivity() {
        super("Customer Support");
    }
}
