// Stand-in for the Smaato SOMA ad SDK: a banner, whose tap opens the ad.
package com.smaato.soma;

import android.content.Context;

public class BannerView extends SomaView {
    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> show());
    }

    /** The stand-in loads only when asked. */
    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
    }

    public void destroy() {
        setOnClickListener(null);
        setText(null);
    }
}
