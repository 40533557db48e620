/*
 * Screen that shows only the title "Recharge", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class RechargeActivity extends TitleActivity {

    public RechargeActivity() {
        super("Recharge");
    }
}
