/*
 * Builds the welcome screen in code, without an XML layout: an empty RelativeLayout becomes the
 * content view, and CountDownView.add2Layout is handed this activity and that layout.
 */
package com.dradero.cuterobot.l1.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dradero.cuterobot.l1.view.CountDownView;

/**
 * Welcome screen: hosts the countdown that opens the game's activity.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);
        CountDownView.add2Layout(this, layout);
    }
}
