/*
 * Screen that shows only the title "Billing", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.billing;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class BillingActivity extends TitleActivity {

    public BillingActivity() {
        super("Billing");
    }
}
