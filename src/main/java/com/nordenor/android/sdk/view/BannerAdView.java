package com.nordenor.android.sdk.view;

import android.view.View;

/**
 * An ad network's banner view, which {@link AdClientView} shows.
 */
public class BannerAdView {
    private final View view;

    public BannerAdView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void destroy() {
    }
}
