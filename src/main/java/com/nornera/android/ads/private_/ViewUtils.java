package com.nornera.android.ads.private_;

import android.view.View;
import android.view.ViewParent;

/**
 * View hierarchy helpers.
 */
public class ViewUtils {

    /**
     * Whether view lies inside container; a null view passes only when nullable.
     */
    public static boolean isDescendant(View container, View view, boolean nullable) {
        if (view == null) {
            return nullable;
        }
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == container) {
                return true;
            }
        }
        return false;
    }
}
