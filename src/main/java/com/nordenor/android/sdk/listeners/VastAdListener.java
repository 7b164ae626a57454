package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Turns a Smaato video's load result and states into the view's events.
 */
public class VastAdListener extends InterstitialAdListener {

    public VastAdListener(AbstractAdClientView adClientView) {
        super(adClientView);
    }
}
