/*
 * Shows a list of twelve text items with native ads placed among them, then prints the visible
 * rows before and after some ads are removed. The adapter passes every count, view-type and
 * position question to the placer helper, so ads shift the content rows without the item list
 * changing. The ad listener and the adapter are wired up before setItemCount and loadAds, so each
 * ad that loads or is removed triggers a redraw. The test waits for the ad at position 13, prints,
 * removes the ads among items 0 to 5, prints again and destroys the helper.
 */
package com.nordenor.android.sdk.nativeads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An app's list of twelve items with native ads from the ad server stand-in at 1, 5, 9, ... */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {

    @Test
    public void listWithAds() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            items.add("Item " + i);
        }
        // A fixed ad at 1 that repeats every 4 rows gives ad slots at 1, 5, 9 and 13, so twelve
        // items become sixteen rows once all four ads are in.
        AdClientNativeAdPlacerHelper helper = new AdClientNativeAdPlacerHelper(activity,
                new AdClientNativeAdPositioning.ClientPositioning().addFixedPosition(1).enableRepeatingPositions(4));
        ListView list = new ListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, items) {
            public int getCount() {
                // The helper adds the ads placed so far to the raw item count; this value grows as
                // ads arrive.
                return helper.getAdjustedCount(items.size());
            }

            public int getViewTypeCount() {
                return 1 + helper.getAdViewTypeCount();
            }

            public int getItemViewType(int position) {
                // Ad rows get type 1 and content rows type 0, so a recycled view handed to a
                // content row was built as a TextView.
                return helper.isAd(position) ? 1 : 0;
            }

            public View getView(int position, View view, ViewGroup parent) {
                if (helper.isAd(position)) {
                    view = helper.getAdView(position, view, parent);
                } else {
                    view = view != null ? view : new TextView(activity);
                    ((TextView) view).setText(items.get(helper.getOriginalPosition(position)));
                }
                // Every bound row is reported to the helper with its position, whether it is an ad
                // or content.
                helper.addView(view, position);
                return view;
            }
        };
        // Loading or removing an ad changes getCount and the positions of later rows, so the list
        // is refreshed on both events.
        helper.setAdLoadedListener(new AdClientNativeAdLoadedListener() {
            public void onAdLoaded(int position) {
                adapter.notifyDataSetChanged();
            }

            public void onAdRemoved(int position) {
                adapter.notifyDataSetChanged();
            }
        });
        list.setAdapter(adapter);
        activity.setContentView(list);
        helper.setItemCount(items.size());
        helper.loadAds(NativeAdsTest.config("native"), NativeAdsTest.RENDERER);
        // Position 13 holds the fourth ad slot, so this waits until ads fill the whole list.
        NativeAdsTest.waitFor(() -> helper.isAd(13));
        print("List with ads:", list);
        // The range counts content items, not list rows.
        helper.removeAdsInRange(0, 6);
        print("After removing the ads among items 0 to 5:", list);
        helper.destroy();
    }

    static void print(String title, ListView list) {
        // Pending layout and notifyDataSetChanged work runs first, so the children read below
        // match the adapter's current state.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder(title);
        // Only the rows the ListView has laid out as children are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof AdClientNativeAdView) {
                // An ad row is a wrapper view, and the text the renderer set lives in its content
                // view.
                row = ((AdClientNativeAdView) row).getContentView();
            }
            rows.append("\n  ").append(((TextView) row).getText());
        }
        System.out.println(rows);
    }
}
