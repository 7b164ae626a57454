package com.dradero.tlplib.ads;

import android.view.ViewGroup;

/** How large a banner view is laid out. */
public abstract class BannerMode {
    final int width;
    final int height;

    BannerMode(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** As large as the ad it shows. */
    public static class WrapContent extends BannerMode {
        public static final WrapContent instance = new WrapContent();

        private WrapContent() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
