// Stand-in for the Unity engine's player activity: an empty screen that sets
// UnityPlayer.currentActivity when it is created, as the game's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        UnityPlayer.currentActivity = this;
    }
}
