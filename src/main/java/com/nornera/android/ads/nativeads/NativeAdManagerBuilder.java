package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.AdViewManagerBuilder;
import com.nornera.android.ads.core.AdViewManager;

/**
 * Builds the {@link NativeAdViewManager} that shows native ads in a {@link NativeViewBinder}.
 */
public class NativeAdManagerBuilder extends AdViewManagerBuilder
{

    private NativeViewBinder mBinder;

    public NativeAdManagerBuilder setBinder(NativeViewBinder binder)
    {
        mBinder = binder;
        return this;
    }

    @Override
    public AdViewManager build()
    {
        return new NativeAdViewManager(mBinder);
    }

}
