package com.dradero.tlplib.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.tlplib.fns.Fn1;

/**
 * A banner view over a Unity activity. The view that createBanner builds is put at the top or
 * bottom of the activity on its UI thread; load and destroy also run there, whichever thread calls.
 */
public abstract class BannerBase<A extends View> {
    protected final Activity activity;
    protected A banner;

    protected BannerBase(Activity activity, final boolean isTopBanner, final BannerMode mode, final Fn1<A> createBanner) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner = createBanner.run();
                addToUI(mode, isTopBanner, false);
            }
        });
    }

    protected abstract String TAG();

    protected abstract void loadRunsOnUiThread();

    /** Takes the view off the screen; subclasses then release it. */
    protected void beforeDestroyRunsOnUiThread() {
        ((ViewGroup) banner.getParent()).removeView(banner);
    }

    /** Adds banner to the activity, sized by mode, at the top or bottom, centred across. */
    protected void addToUI(BannerMode mode, boolean isTopBanner, boolean hidden) {
        banner.setVisibility(hidden ? View.GONE : View.VISIBLE);
        activity.addContentView(banner, new FrameLayout.LayoutParams(mode.width, mode.height,
                (isTopBanner ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL));
    }

    public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG(), "load");
                loadRunsOnUiThread();
            }
        });
    }

    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG(), "destroy");
                if (banner != null) {
                    beforeDestroyRunsOnUiThread();
                    banner = null;
                }
            }
        });
    }
}
