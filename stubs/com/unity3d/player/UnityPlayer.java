// Stand-in for the Unity engine's player, which no registry serves: only the static activity
// that the Unity plug-in bridges read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
