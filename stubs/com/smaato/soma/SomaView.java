// Stand-in for the Smaato SOMA ad SDK, which no registry serves: the base of its ads. A load
// answers on the main thread, with an ad for a positive publisher and ad space id and no ad
// otherwise; show() opens the ad in a dialog and reports it shown, dismissing it reports closed.
package com.smaato.soma;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.smaato.soma.internal.requests.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class SomaView extends TextView {
    private final AdSettings adSettings = new AdSettings();
    private final UserSettings userSettings = new UserSettings();
    private final List<AdListenerInterface> adListeners = new ArrayList<>();
    private BannerStateListener stateListener;
    private boolean loaded;
    /** Alert, full screen and toaster banners show themselves once loaded. */
    boolean showsWhenLoaded;

    public SomaView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        adListeners.add(listener);
    }

    public void setBannerStateListener(BannerStateListener listener) {
        stateListener = listener;
    }

    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = adSettings.publisherId > 0 && adSettings.adspaceId > 0;
            if (loaded) {
                setText("Smaato ad " + adSettings.publisherId + "/" + adSettings.adspaceId + userSettings);
            }
            for (AdListenerInterface listener : adListeners) {
                listener.onReceiveAd(loaded);
            }
            if (loaded && showsWhenLoaded) {
                show();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        TextView content = new TextView(getContext());
        content.setText(getText());
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (stateListener != null) {
                stateListener.onClosed();
            }
        });
        dialog.show();
        if (stateListener != null) {
            stateListener.onShown();
        }
    }
}
