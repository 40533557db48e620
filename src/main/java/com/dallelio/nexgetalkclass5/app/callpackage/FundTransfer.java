/*
 * Screen that shows only the title "Balance Transfer", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class FundTransfer extends TitleActivity {

    public FundTransfer() {
        super("Balance Transfer");
    }
}
