package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Gives the positions at which ads go in a list.
 */
interface PositioningSource {

    interface PositioningCallback {
        void onLoad(AdClientNativeAdPositioning.ClientPositioning positioning);
    }

    void loadPositions(HashMap<ParamsType, Object> params, PositioningCallback callback);
}
