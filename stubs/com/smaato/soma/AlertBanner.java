// Stand-in for the Smaato SOMA ad SDK: a banner shown as an alert once loaded.
package com.smaato.soma;

import android.content.Context;

public class AlertBanner extends SomaView {

    public AlertBanner(Context context) {
        super(context);
        showsWhenLoaded = true;
    }

    public void setPublisherId(int publisherId) {
        getAdSettings().setPublisherId(publisherId);
    }

    public void setAdSpaceId(int adspaceId) {
        getAdSettings().setAdspaceId(adspaceId);
    }

    public void setAlertBannerStateListener(BannerStateListener listener) {
        setBannerStateListener(listener);
    }
}
