/*
 * Decides where native ads go inside a list and which ad sits at each list position, and
 * translates between positions that include ads and the caller's original item positions. Ads come
 * from an AdSource, and slots come from an AdPlacementTable built from client positioning. loadAds
 * starts both, and the table is applied only after the ad source first reports ads, whichever of
 * the two arrives first. Visible item views, reported by a VisibilityTracker, set the range to
 * fill, and each fill is posted through a Handler on the constructing thread's looper. The
 * adapter-facing getters and item edits go straight to the current table.
 */
package com.nordenor.android.sdk.nativeads;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.nordenor.android.sdk.type.ParamsType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class AdClientNativeAdPlacerHelper {

    /**
     * Stands in whenever no listener is set, so calls on adLoadedListener need no null check.
     */
    private static final AdClientNativeAdLoadedListener EMPTY_LISTENER = new AdClientNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(int position) {
            // Do nothing.
        }

        @Override
        public void onAdRemoved(int position) {
            // Do nothing.
        }
    };

    public static final int CONTENT_VIEW_TYPE = 0;
    /**
     * Returned by getAdViewType for every position that holds a placed ad.
     */
    public static final int DEFAULT_AD_VIEW_TYPE = -666;

    private final Activity activity;

    private final PositioningSource positioningSource;
    private final AdSource adSource;
    /**
     * Starts empty and is replaced by applyPositioning once a table and ads are both available.
     */
    private AdPlacementTable positioning;

    // Map of ad views to the ads bound to them
    private final WeakHashMap<View, AdClientNativeAd> adsByView;
    /**
     * Original position at which each registered item view was added. Weak keys let recycled views
     * drop out once they are collected.
     */
    private final WeakHashMap<View, Integer> positionsByView;
    /**
     * Reverse of adsByView. The view is held weakly, but the ad stays in the map until it is
     * released.
     */
    private final HashMap<AdClientNativeAd, WeakReference<View>> viewsByAd;

    private final VisibilityTracker visibilityTracker;
    private final Handler handler;
    private final Runnable updateRunnable;
    /**
     * Range of positions to fill, start inclusive and end exclusive, set by placeAdsInRange.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Count that includes placed ads. loadAdAt raises it, removeAdsInRange lowers it, and it
     * bounds how far loadAdsInRange may look.
     */
    private int itemCount;
    /**
     * True while an update is posted and has not yet run, so repeated requests post it only once.
     */
    private boolean updateScheduled;
    /**
     * Despite its name, this is set when the ad source first reports ads, not when positioning
     * arrives.
     */
    private boolean positioningReceived;
    private boolean positioningApplied;
    /**
     * True once a positioning table has arrived in the current load, whether it was applied at
     * once or kept in pendingPositioning.
     */
    private boolean positioningPending;
    private AdPlacementTable pendingPositioning;
    private AdClientNativeAdLoadedListener adLoadedListener = EMPTY_LISTENER;

    public AdClientNativeAdPlacerHelper(@NonNull final Activity activity, @NonNull final AdClientNativeAdPositioning.ClientPositioning positioning) {
        this(activity, new AdSource(), new ClientPositioningSource(positioning));
    }

    private AdClientNativeAdPlacerHelper(@NonNull final Activity activity, @NonNull final AdSource adSource,
                                         @NonNull final PositioningSource positioningSource) {
        if (activity == null)
            throw new NullPointerException("activity is not allowed to be null");

        if (adSource == null)
            throw new NullPointerException("adSource is not allowed to be null");

        if (positioningSource == null)
            throw new NullPointerException("positioningSource is not allowed to be null");

        this.activity = activity;
        this.positioningSource = positioningSource;
        this.adSource = adSource;
        this.positioning = AdPlacementTable.empty();

        adsByView = new WeakHashMap<>();
        positionsByView = new WeakHashMap<>();
        viewsByAd = new HashMap<>();

        visibilityTracker = new VisibilityTracker(activity);
        // Each time tracked views become visible, their positions become the new range to fill.
        visibilityTracker.setVisibilityListener(new VisibilityTracker.VisibilityListener() {
            @Override
            public void onVisibilityChanged(@NonNull List<View> visibleViews, List<View> partiallyVisibleViews) {
                placeAdsForViews(visibleViews);
            }
        });

        // Bound to the looper of the thread that builds this helper, so updates run on that
        // thread.
        handler = new Handler();
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (updateScheduled) {
                    updateAdsInRange();
                    updateScheduled = false;
                }
            }
        };
        rangeStart = 0;
        rangeEnd = 0;
    }

    /**
     * Called by the ad source listener. Once positioning is applied, new ads only trigger a fill.
     * Before that, a table that has already arrived is applied now, and setting the flag lets a
     * later table be applied as soon as it arrives.
     */
    private void onAdSourceReady() {
        if (positioningApplied)
            scheduleUpdate();
        else {
            if (positioningPending)
                applyPositioning(pendingPositioning);
            positioningReceived = true;
        }
    }

    /**
     * Unbinds whatever ad is bound to this view and removes the pair from both maps. A null view,
     * or a view with no ad, is ignored.
     */
    private void releaseAdView(@Nullable final View adView) {
        if (adView != null) {
            AdClientNativeAd ad = adsByView.get(adView);
            if (ad != null) {
                ad.clearView(adView);
                adsByView.remove(adView);
                viewsByAd.remove(ad);
            }
        }
    }

    /**
     * Records the pair in both directions so either side can be released later.
     */
    private void attachAdToView(@NonNull final AdClientNativeAd ad, @NonNull final View adView) {
        if (adView instanceof AdClientNativeAdView) {
            (( AdClientNativeAdView ) adView).setNativeAd(ad);
        }

        viewsByAd.put(ad, new WeakReference<>(adView));
        adsByView.put(adView, ad);
    }

    /**
     * If ads are already available, the new table replaces the current one at once; otherwise it
     * waits for onAdSourceReady.
     */
    private void onPositioningReceived(@NonNull final AdClientNativeAdPositioning.ClientPositioning positioning) {
        AdPlacementTable table = AdPlacementTable.fromClientPositioning(positioning);
        if (positioningReceived)
            applyPositioning(table);
        else
            pendingPositioning = table;
        positioningPending = true;
    }

    /**
     * Ads placed under the old table are removed first, at the old table's positions, before the
     * new table takes over and the current range is filled again.
     */
    private void applyPositioning(final AdPlacementTable table) {
        removeAdsInRange(0, itemCount);
        positioning = table;
        updateAdsInRange();
        positioningApplied = true;
    }

    /**
     * Turns the visible views into the smallest original range that covers them, skipping views
     * that were never registered. For example, views at positions 4, 7 and 5 give start 4 and end
     * 7, so the range 4 up to 8, end exclusive.
     */
    private void placeAdsForViews(@NonNull final List<View> views) {
        int start = Integer.MAX_VALUE;
        int end = 0;

        for (View view : views) {
            Integer position = positionsByView.get(view);
            if (position != null) {
                start = Math.min(position, start);
                end = Math.max(position, end);
            }
        }

        placeAdsInRange(start, end + 1); // end is exclusive in positioning logic
    }

    /**
     * Takes the next ready ad from the source. An empty source returns false and leaves the table
     * unchanged.
     */
    private boolean loadAdAt(int position) {
        AdClientNativeAd ad = adSource.dequeueAd();
        if (ad == null) {
            return false;
        }

        positioning.placeAd(position, ad);
        // Each placed ad adds one row to the list.
        itemCount++;
        adLoadedListener.onAdLoaded(position);

        return true;
    }

    /**
     * Walks the insertion positions from start onward, places an ad at each one, and stops at the
     * first position the source cannot fill. Each placed ad pushes later items down one slot, so
     * len grows by one to keep the same content in range; with end 10, the last position checked
     * starts at 9 and becomes 11 after two ads. A next position of -1 ends the walk.
     */
    private boolean loadAdsInRange(int start, int end) {
        for (int i = start, len = end - 1; i <= len && i != -1 && i < itemCount; i = positioning.nextInsertionPosition(i)) {
            if (positioning.isInsertionPosition(i)) {
                if (!loadAdAt(i)) {
                    return false; // No ad available
                } else {
                    len++;
                }
            }
        }
        return true;
    }

    /**
     * Coalesces requests: only the first call before the runnable runs posts it.
     */
    private void scheduleUpdate() {
        if (!updateScheduled) {
            updateScheduled = true;
            handler.post(updateRunnable);
        }
    }

    /**
     * Fills the current range and, only if the source did not run out there, also the next six
     * positions past its end.
     */
    private void updateAdsInRange() {
        if (loadAdsInRange(rangeStart, rangeEnd)) {
            loadAdsInRange(rangeEnd, rangeEnd + 6);
        }
    }

    /**
     * The position is stored as given and later read back as an original position by
     * placeAdsForViews.
     */
    public void addView(View view, int position) {
        positionsByView.put(view, position);
        // Register the view with the visibility tracker, so we'll be notified when the view is
        // on screen and we can place ads around it
        visibilityTracker.addView(view, 0);
    }

    /**
     * Does nothing when the ad is already bound to this view. Otherwise it unbinds the ad's
     * previous view and any ad on the new view, so each ad and each view belong to at most one
     * pair. adView must be an AdClientNativeAdView, or the cast below throws.
     */
    public void bindAdView(@NonNull final AdClientNativeAd ad, @NonNull final View adView) {
        View existingView = null;
        WeakReference<View> v = viewsByAd.get(ad);
        if (v != null) {
            existingView = v.get();
        }

        if (!adView.equals(existingView)) {
            releaseAdView(existingView);
            releaseAdView(adView);
            attachAdToView(ad, adView);
            ad.bindView((AdClientNativeAdView) adView);
        }
    }

    /**
     * Removes every placed ad up to the current item count and empties the ad source; the
     * positioning table itself is kept.
     */
    public void clearAds() {
        removeAdsInRange(0, itemCount);
        adSource.clear();
    }

    public void destroy() {
        handler.removeMessages(0);
        adSource.clear();
        positioning.destroy();
        visibilityTracker.destroy();
    }

    @Nullable
    public Object getAdData(int position) {
        return positioning.getPlacedAd(position);
    }

    /**
     * Returns null for positions without an ad, and also when the reused or created view is not an
     * AdClientNativeAdView. A given convertView is reused as it is and rebound to this position's
     * ad.
     */
    @Nullable
    public View getAdView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        AdClientNativeAd ad = positioning.getPlacedAd(position);
        if (ad != null) {
            View ret = convertView;
            if (ret == null) {
                ret = ad.createAdView(parent);
            }

            if (ret instanceof AdClientNativeAdView) {
                bindAdView(ad, ret);
                return ret;
            }
        }
        return null;
    }

    public int getAdViewType(int position) {
        if (positioning.getPlacedAd(position) != null) {
            return DEFAULT_AD_VIEW_TYPE;
        } else {
            return CONTENT_VIEW_TYPE;
        }
    }

    public int getAdViewTypeCount() {
        return adSource.getViewTypeCount();
    }

    public int getAdjustedCount(int count) {
        return positioning.getAdjustedCount(count);
    }

    public int getAdjustedPosition(int originalPosition) {
        return positioning.getAdjustedPosition(originalPosition);
    }

    public int getOriginalCount(int adjustedCount) {
        return positioning.getOriginalCount(adjustedCount);
    }

    public int getOriginalPosition(int adjustedPosition) {
        return positioning.getOriginalPosition(adjustedPosition);
    }

    public AdClientNativeAdRenderer getRenderer() {
        return adSource.getRenderer();
    }

    public void insertItem(int adjustedPosition) {
        positioning.insertItem(adjustedPosition);
    }

    public boolean isAd(int adjustedPosition) {
        return positioning.isPlacedAd(adjustedPosition);
    }

    public boolean isAdPosition(int originalPosition) {
        return positioning.isInsertionPosition(originalPosition);
    }

    /**
     * Resets the three positioning flags so the next table and the next ads-available report go
     * through the waiting logic again. The renderer and the ad source listener are both set before
     * adSource.loadAds starts loading.
     */
    public void loadAds(final HashMap<ParamsType, Object> flurryParams, final AdClientNativeAdRenderer renderer) {
        positioningApplied = false;
        positioningPending = false;
        positioningReceived = false;

        adSource.setRenderer(renderer);

        positioningSource.loadPositions(flurryParams, new PositioningSource.PositioningCallback() {
            @Override
            public void onLoad(@NonNull final AdClientNativeAdPositioning.ClientPositioning positioning) {
                onPositioningReceived(positioning);
            }
        });

        adSource.setAdSourceListener(new AdSource.AdSourceListener() {
            @Override
            public void onAdsAvailable() {
                onAdSourceReady();
            }
        });

        adSource.loadAds(activity, flurryParams);
    }

    public void moveItem(int fromPosition, int toPosition) {
        positioning.moveItem(fromPosition, toPosition);
    }

    public void pause() {
        positioning.pause();
    }

    /**
     * Caps the range at 100 positions; for example, placeAdsInRange(10, 500) fills 10 up to 110.
     * The fill itself runs later from the handler.
     */
    public void placeAdsInRange(int originalStart, int originalEnd) {
        rangeStart = originalStart;
        rangeEnd = Math.min(originalEnd, originalStart + 100);
        scheduleUpdate();
    }

    /**
     * Works on adjusted positions derived from the original bounds. Each removed ad that sits
     * before the current range start moves that start back by one, so it keeps pointing at the
     * same content, and each removed ad lowers itemCount. Listeners are told only after the table
     * has changed, in the reverse of the array order, and the return value is the table's own
     * count.
     */
    public int removeAdsInRange(int originalStart, int originalEnd) {
        final int[] adPositions = positioning.getPlacedAdPositions();
        final int startPosition = positioning.getAdjustedPosition(originalStart);
        final int endPosition = positioning.getAdjustedPosition(originalEnd);

        final ArrayList<Integer> removedAdPositions = new ArrayList<>();
        for (int i = adPositions.length - 1; i >= 0; i--) {
            final int position = adPositions[i];
            if (position >= startPosition && position < endPosition) {
                removedAdPositions.add(position);
                if (position < rangeStart) {
                    rangeStart--;
                }
                itemCount--;
            }
        }

        int numAdsRemoved = positioning.removeAdsInRange(startPosition, endPosition);
        for (int adPosition : removedAdPositions) {
            adLoadedListener.onAdRemoved(adPosition);
        }
        return numAdsRemoved;
    }

    public void removeItem(int adjustedPosition) {
        positioning.removeItem(adjustedPosition);
    }

    public void resume() {
        positioning.resume();
    }

    public void setAdLoadedListener(@Nullable AdClientNativeAdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener == null ? EMPTY_LISTENER : adLoadedListener;
    }

    /**
     * Stores the count including ads already placed, and schedules a refill only once a table has
     * been applied.
     */
    public void setItemCount(int originalCount) {
        itemCount = positioning.getAdjustedCount(originalCount);
        if (positioningApplied) {
            scheduleUpdate();
        }
    }
}
