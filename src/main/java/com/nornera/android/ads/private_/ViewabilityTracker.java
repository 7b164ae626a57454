package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches the views of registered ads on the main thread. A view is viewable while it is shown
 * with at least half of its area on screen. Its listener hears the first time it is viewable
 * (the visualization is registered) and each change of viewability.
 */
public class ViewabilityTracker {

    /**
     * Hears the viewability of one registered ad.
     */
    public interface ViewabilityListener {

        void onRegistered();

        void onVisibilityChanged(boolean visible);
    }

    private static final long CHECK_INTERVAL_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Advertisement, Tracked> mTracked = new HashMap<>();
    private boolean mDestroyed;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            for (Tracked tracked : new ArrayList<>(mTracked.values())) {
                tracked.check();
            }
            if (!mTracked.isEmpty()) {
                mHandler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public void register(Advertisement advertisement, View view, ViewabilityListener listener) {
        if (!mDestroyed) {
            mTracked.put(advertisement, new Tracked(view, listener));
            mHandler.removeCallbacks(mCheck);
            mHandler.post(mCheck);
        }
    }

    public void unregister(Advertisement advertisement) {
        mTracked.remove(advertisement);
    }

    /**
     * Ads may be shown until this tracker is destroyed.
     */
    public boolean canShow(Advertisement advertisement) {
        return !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
        mTracked.clear();
        mHandler.removeCallbacks(mCheck);
    }

    private static class Tracked {

        private final View mView;
        private final ViewabilityListener mListener;
        private boolean mRegistered;
        private boolean mVisible;

        Tracked(View view, ViewabilityListener listener) {
            mView = view;
            mListener = listener;
        }

        void check() {
            Rect rect = new Rect();
            boolean visible = mView.isShown() && mView.getWidth() * mView.getHeight() > 0
                    && mView.getGlobalVisibleRect(rect) && 2L * rect.width()
                    * rect.height() >= (long) mView.getWidth() * mView.getHeight();
            if (visible && !mRegistered) {
                mRegistered = true;
                mListener.onRegistered();
            }
            if (visible != mVisible) {
                mVisible = visible;
                mListener.onVisibilityChanged(visible);
            }
        }
    }
}
