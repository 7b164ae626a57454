package com.nordenor.android.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where ads go in a list.
 */
public final class AdClientNativeAdPositioning {

    private AdClientNativeAdPositioning() {
    }

    /**
     * The app's fixed list positions (counted with the ads before them) and, after the last one,
     * an ad every repeat interval positions.
     */
    public static class ClientPositioning {
        private final List<Integer> fixedPositions = new ArrayList<>();
        private int repeatInterval;

        public ClientPositioning addFixedPosition(int position) {
            fixedPositions.add(position);
            return this;
        }

        public ClientPositioning enableRepeatingPositions(int interval) {
            repeatInterval = interval;
            return this;
        }

        List<Integer> getFixedPositions() {
            return fixedPositions;
        }

        int getRepeatInterval() {
            return repeatInterval;
        }
    }
}
