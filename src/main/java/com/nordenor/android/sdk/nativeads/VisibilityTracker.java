/*
 * Views are held weakly, each with a minimum visible percentage. Pre-draw events and addView both
 * go through scheduleCheck, which merges them into one check 100 ms later on the main looper. The
 * check compares each view's on-screen rectangle with its full size and passes two lists to the
 * listener. destroy is needed to unhook the pre-draw listener from the activity's decor view.
 */
package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Checks the tracked views shortly after each draw of the activity and after a view is added, and
 * reports those on screen: visible at their minimum percentage or more, partially visible below it.
 */
class VisibilityTracker {

    interface VisibilityListener {
        void onVisibilityChanged(List<View> visibleViews, List<View> partiallyVisibleViews);
    }

    private static final long CHECK_DELAY_MILLIS = 100L;

    /**
     * Weak keys let a view that nothing else references drop out without an explicit remove, which
     * is why a key can be null in checkVisibility.
     */
    private final WeakHashMap<View, Integer> minPercents = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View rootView;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener;
    private final Runnable check;
    private VisibilityListener listener;
    /**
     * True from posting the check until it runs, so at most one check is pending however many
     * draws happen.
     */
    private boolean checkScheduled;

    VisibilityTracker(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        check = new Runnable() {
            @Override
            public void run() {
                // Cleared before checking, so a draw during the check can schedule the next one.
                checkScheduled = false;
                checkVisibility();
            }
        };
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets the draw go ahead; the tracker only observes.
                scheduleCheck();
                return true;
            }
        };
        rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    void addView(View view, int minPercent) {
        minPercents.put(view, minPercent);
        scheduleCheck();
    }

    void destroy() {
        // Drops a pending check so it cannot run after destroy.
        handler.removeCallbacks(check);
        minPercents.clear();
        rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        listener = null;
    }

    private void scheduleCheck() {
        if (!checkScheduled) {
            checkScheduled = true;
            handler.postDelayed(check, CHECK_DELAY_MILLIS);
        }
    }

    private void checkVisibility() {
        List<View> visible = new ArrayList<>();
        List<View> partiallyVisible = new ArrayList<>();
        Rect rect = new Rect();
        for (Map.Entry<View, Integer> entry : minPercents.entrySet()) {
            View view = entry.getKey();
            // getGlobalVisibleRect returns false when no part of the view is on screen, so hidden
            // and fully off-screen views land in neither list.
            if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
                continue;
            }
            // Areas are kept in long so that shown * 100 cannot overflow int.
            long area = (long) view.getWidth() * view.getHeight();
            long shown = (long) rect.width() * rect.height();
            // Example: a 200x100 view (area 20000) with minimum 50 and a 200x60 visible rect gives
            // 12000 * 100 = 1,200,000 >= 1,000,000, so it is visible; at 200x40 it gives 800,000
            // and is partial. A zero area always counts as partial.
            if (area > 0 && shown * 100 >= entry.getValue() * area) {
                visible.add(view);
            } else {
                partiallyVisible.add(view);
            }
        }
        // The listener hears nothing when no view reaches its percentage, even if some are
        // partially visible.
        if (listener != null && !visible.isEmpty()) {
            listener.onVisibilityChanged(visible, partiallyVisible);
        }
    }
}
