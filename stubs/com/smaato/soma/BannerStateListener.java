// Stand-in for the Smaato SOMA ad SDK: an ad shown on screen and closed.
package com.smaato.soma;

public interface BannerStateListener {
    void onShown();

    void onClosed();
}
