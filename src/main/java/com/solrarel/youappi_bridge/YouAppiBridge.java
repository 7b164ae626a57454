/*
 * Static entry points for starting the YouAPPi SDK and routing its log output to a callback. Both
 * methods post their work to the Unity activity's UI thread, so the effects happen later, in
 * posting order. enableYouAPPiLogging calls YouAPPi.getInstance without a null check, so init has
 * to be posted before it.
 */
package com.solrarel.youappi_bridge;

import com.unity3d.player.UnityPlayer;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.logic.Logger;

public class YouAppiBridge {
    public static void enableYouAPPiLogging(final ILoggingListener listener) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YouAPPi.getInstance().setLogListener(new Logger.LogListener() {
                    @Override
                    public void log(String tag, String message) {
                        listener.log(tag, message);
                    }
                });
            }
        });
    }

    public static void init(final String appToken) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UnityPlayer.currentActivity is read when the runnable runs, not when init is
                // called.
                YouAPPi.init(UnityPlayer.currentActivity, appToken);
            }
        });
    }
}
