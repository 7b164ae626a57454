// Stand-in for the Smaato SOMA ad SDK: an interstitial, shown by show().
package com.smaato.soma.interstitial;

import android.content.Context;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.SomaView;

public class Interstitial extends SomaView {

    public Interstitial(Context context) {
        super(context);
    }

    public <L extends AdListenerInterface & BannerStateListener> void setInterstitialAdListener(L listener) {
        addAdListener(listener);
        setBannerStateListener(listener);
    }
}
