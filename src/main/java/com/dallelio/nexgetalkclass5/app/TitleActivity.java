package com.dallelio.nexgetalkclass5.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen that shows only its title. The screens that the My Account and Settings rows open are
 * not part of this project, so each of them is one of these.
 */
public class TitleActivity extends Activity {

    private final String title;

    protected TitleActivity(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        setContentView(titleView);
    }
}
