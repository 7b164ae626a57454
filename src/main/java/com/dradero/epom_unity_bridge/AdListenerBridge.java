/*
 * Adapts the ad SDK's ClientAdListener to IUnityAdListener by forwarding each event to the
 * matching Unity callback and dropping the view argument. Only onLoadingAd passes data on, which
 * is the URL.
 */
package com.dradero.epom_unity_bridge;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.view.AbstractAdClientView;

public class AdListenerBridge implements ClientAdListener {
    private final IUnityAdListener listener;

    public AdListenerBridge(IUnityAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClosedAd(AbstractAdClientView view) {
        // The SDK's closed event maps to the differently named onCloseAd.
        listener.onCloseAd();
    }

    @Override
    public void onFailedToReceiveAd(AbstractAdClientView view) {
        listener.onFailedToReceiveAd();
    }

    @Override
    public void onLoadingAd(AbstractAdClientView view, String url) {
        listener.onLoadingAd(url);
    }

    @Override
    public void onReceivedAd(AbstractAdClientView view) {
        listener.onReceivedAd();
    }

    @Override
    public void onShowAdScreen(AbstractAdClientView view) {
        listener.onShowAdScreen();
    }
}
