/*
 * Wraps an ad's content view, optionally inside a support view, and runs a background thread that
 * watches how much of it is on screen. That thread marks the ad viewable after the view stays at
 * least half visible for more than a second, then records the impression. After that it drives
 * refresh: it advances the ad's refresh timer each second the view stays half visible, or performs
 * a refresh that requestRefresh left pending. Attach, draw, visibility and resume events start the
 * thread; detach, hiding, pause and destroy stop it, and lock guards which thread is current.
 */
package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.util.AdClientLog;

public class AdClientNativeAdView extends FrameLayout {

    /**
     * Guards viewStateChecker, which both the UI thread and the checker thread read and replace.
     */
    private final Object lock = new Object();

    private ViewStateChecker viewStateChecker;

    private boolean attached;
    /**
     * Set by requestRefresh when a refresh could not run yet; the checker retries it every 200 ms.
     */
    private boolean refreshPending;
    /**
     * When true, the next attachContentView rebuilds the children. It starts true so the first
     * call adds the content.
     */
    private boolean needsLayout = true;

    private AdClientNativeAd nativeAd;
    private View contentView;
    private ViewGroup supportView;

    public AdClientNativeAdView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
    }

    /**
     * Compares the percent of the view's area that is on screen with minPercent, and requires both
     * the view and its parent to be VISIBLE and the parent to be on screen. For example, a 200 by
     * 100 view with a 200 by 60 visible part gives 12000 * 100 / 20000 = 60, which passes 50.
     */
    private boolean isVisibleEnough(int minPercent, String tag) {
        boolean isParentVisible = false;

        final Rect actualParentRect = new Rect();
        if (getParent() != null) {
            isParentVisible = ((View) getParent()).getGlobalVisibleRect(actualParentRect);
        }

        if (getParent() != null && ((View) getParent()).getVisibility() == VISIBLE && getVisibility() == VISIBLE && isParentVisible) {
            final Rect actualOnScreenVisibleRect = new Rect();
            if (getGlobalVisibleRect(actualOnScreenVisibleRect)) {
                final int actualViewArea = getWidth() * getHeight();
                final int actualVisibleArea = actualOnScreenVisibleRect.width() * actualOnScreenVisibleRect.height();
                final int actualPercentage = actualVisibleArea * 100 / actualViewArea;

                return actualPercentage >= minPercent;
            }
        }

        return false;
    }

    /**
     * Starts a checker only when the view is attached and the ad exists and is not destroyed,
     * paused or loading. It also starts one only if none is running, so the frequent calls from
     * dispatchDraw start at most one.
     */
    private void startViewStateCheck() {
        synchronized (lock) {
            AdClientLog.d("AdClientSDKNativeAdView", "trying to startCheckViewState");

            if (attached && nativeAd != null && !nativeAd.isDestroyed() && !nativeAd.isPaused() && !nativeAd.isLoading()) {
                if (viewStateChecker == null || viewStateChecker.isInterrupted()) {
                    viewStateChecker = new ViewStateChecker();
                    viewStateChecker.start();

                    AdClientLog.d("AdClientSDKNativeAdView", "startCheckViewState");
                }
            }
        }
    }

    /**
     * Tracks the impression only once the ad is viewable, and at most once per ad.
     */
    private void recordImpression() {
        if (nativeAd != null && !nativeAd.isDestroyed() && nativeAd.isViewable() && !nativeAd.isImpressionTracked()) {
            nativeAd.trackImpression(this);
        }
    }

    /**
     * Clears the pending flag and forces the content to be re-added on the next attachContentView.
     * Then, on the ad's posted runnable, it rebinds the ad and replaces the checker. The stop
     * interrupts the running checker, possibly the one that called this, which ends when it next
     * checks its interrupt flag or sleeps, without touching the new one.
     */
    private void performRefresh() {
        refreshPending = false;
        needsLayout = true;

        nativeAd.postRunnable(new Runnable() {
            @Override
            public void run() {
                registerWithAd();
                // restart the view state checker
                stopViewStateCheck();
                startViewStateCheck();
            }
        });
    }

    private void registerWithAd() {
        nativeAd.bindView(this);
    }

    /**
     * A refresh needs the ad active, the view attached, and at least half of the view on screen.
     */
    private boolean canRefresh() {
        return nativeAd != null && !nativeAd.isDestroyed() && !nativeAd.isPaused()
                && attached && isVisibleEnough(50, "REFR");
    }

    /**
     * Interrupts the current checker and forgets it, so the next start makes a new thread.
     */
    protected void stopViewStateCheck() {
        synchronized (lock) {
            if (viewStateChecker != null) {
                if (!viewStateChecker.isInterrupted()) {
                    viewStateChecker.interrupt();
                }
                viewStateChecker = null;

                AdClientLog.d("AdClientSDKNativeAdView", "stopCheckViewState");
            }
        }
    }

    /**
     * Refreshes now if allowed. Otherwise the checker picks up the flag once the impression is
     * tracked and the ad has a non-zero refresh interval.
     */
    public void requestRefresh() {
        if (canRefresh()) {
            performRefresh();
        } else {
            refreshPending = true;
        }
    }

    public void refreshViewState() {
        startViewStateCheck();
    }

    void onResume() {
        AdClientLog.d("AdClientSDKNativeAdView", "onResume");
        startViewStateCheck();
    }

    /**
     * Each draw retries the start, so a checker refused earlier, for example while the ad was
     * loading, begins once the conditions allow it.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        AdClientLog.d("AdClientSDKNativeAdView", "dispatchDraw");
        if (nativeAd != null) {
            startViewStateCheck();
        }

        super.dispatchDraw(canvas);
    }

    void onPause() {
        AdClientLog.d("AdClientSDKNativeAdView", "onPause");
        stopViewStateCheck();
    }

    void onDestroy() {
        AdClientLog.d("AdClientSDKNativeAdView", "onDestroy");
        stopViewStateCheck();
    }

    public View getContentView() {
        return contentView;
    }

    public ViewGroup getSupportView() {
        return supportView;
    }

    /**
     * Runs only when needsLayout is set. The content view is first taken from any other parent,
     * since a view can have only one, then placed either inside the support view or straight into
     * this layout.
     */
    public void attachContentView() {
        if (needsLayout) {
            needsLayout = false;

            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);

            if (getChildCount() > 0)
                removeAllViews();

            if (supportView != null) {
                supportView.addView(contentView);
                addView(supportView);
            } else {
                addView(contentView);
            }
        }
    }

    /**
     * attached is set after the super call and before the start, because the start requires it.
     */
    @Override
    protected void onAttachedToWindow() {
        AdClientLog.d("AdClientSDKNativeAdView", "onAttachedToWindow");
        super.onAttachedToWindow();

        attached = true;
        if (nativeAd != null) {
            startViewStateCheck();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AdClientLog.d("AdClientSDKNativeAdView", "onDetachedFromWindow");

        stopViewStateCheck();

        attached = false;
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startViewStateCheck();
        } else {
            stopViewStateCheck();
        }
    }

    public void setNativeAd(final AdClientNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * needsLayout is raised only when switching between having and not having a support view.
     * Replacing one support view with another leaves the current layout in place.
     */
    public void setSupportView(ViewGroup supportView) {
        if (this.supportView != null && supportView == null) {
            needsLayout = true;
        } else if (this.supportView == null && supportView != null) {
            needsLayout = true;
        }

        this.supportView = supportView;
    }

    /**
     * Polls every 200 ms while measuring viewability and every 1000 ms once the ad is viewable or
     * counting toward refresh. An interrupt during any sleep ends the thread through stopSelf.
     */
    private class ViewStateChecker extends Thread {

        /**
         * Time the view has been at least half visible in a row, counted in 200 ms steps.
         */
        private long visibleDurationMillis;

        /**
         * Clearing the field lets the next start create a fresh thread. It is cleared only while it
         * still holds this thread, so a newer checker started by a refresh goes on.
         */
        private void stopSelf() {
            AdClientLog.d("AdClientSDKNativeAdView", "stopSelf");
            currentThread().interrupt();
            synchronized (lock) {
                if (viewStateChecker == this) {
                    stopViewStateCheck();
                }
            }
        }

        @Override
        public void run() {
            // Keeps running only while the same conditions that allow a start still hold.
            while (!currentThread().isInterrupted()
                    && attached && nativeAd != null && !nativeAd.isDestroyed() && !nativeAd.isPaused() && !nativeAd.isLoading()) {
                if (nativeAd.isImpressionTracked()) {

                    // An interval of 0 means no refresh, so once the impression is tracked there
                    // is nothing left to watch.
                    if (nativeAd.getRefreshInterval() != 0 && !nativeAd.isLoading()) {
                        if (refreshPending) {
                            if (canRefresh()) {
                                performRefresh();
                            } else {
                                try {
                                    sleep(200L);
                                } catch (InterruptedException e) {
                                    stopSelf();
                                    return;
                                }
                            }
                        } else {
                            try {
                                sleep(1000L);
                            } catch (InterruptedException e) {
                                stopSelf();
                                return;
                            }
                            if (canRefresh()) {
                                nativeAd.advanceRefreshTimer(1000L);
                            }
                        }
                    } else {
                        stopSelf();
                        return;
                    }
                } else if (nativeAd.isImpressionTrackingDisabled()) {
                    stopSelf();
                    return;
                } else if (nativeAd.isViewable()) {
                    // Skipped while a tracking call is already under way, so the impression is not
                    // sent a second time.
                    if (!nativeAd.isTrackingImpression()) {
                        recordImpression();
                    }
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        stopSelf();
                        return;
                    }
                } else {
                    // Each visible tick adds 200 ms and any hidden tick resets the count. The
                    // sixth visible tick in a row reaches 1200, the first value above 1000, and
                    // marks the ad viewable.
                    if (isVisibleEnough(50, "IMPR")) {
                        visibleDurationMillis += 200L;
                        if (visibleDurationMillis > 1000L) {
                            nativeAd.setViewable(true);
                        }
                    } else {
                        visibleDurationMillis = 0L;
                    }
                    try {
                        sleep(200L);
                    } catch (InterruptedException e) {
                        stopSelf();
                        return;
                    }
                }
            }

            // Reached when a loop condition fails, such as the view being detached or the ad being
            // paused.
            stopSelf();
        }
    }
}
