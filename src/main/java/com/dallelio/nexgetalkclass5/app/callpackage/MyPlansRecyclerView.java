/*
 * Screen that shows only the title "My Plans", through TitleActivity.
 */
package com.dallelio.nexgetalkclass5.app.callpackage;

import com.dallelio.nexgetalkclass5.app.TitleActivity;

public class MyPlansRecyclerView extends TitleActivity {

    public MyPlansRecyclerView() {
        super("My Plans");
    }
}
