package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Events of an ad view, on the main thread.
 */
public interface ClientAdListener {
    void onLoadingAd(AbstractAdClientView view, String url);

    void onReceivedAd(AbstractAdClientView view);

    void onFailedToReceiveAd(AbstractAdClientView view);

    void onShowAdScreen(AbstractAdClientView view);

    void onClosedAd(AbstractAdClientView view);
}
