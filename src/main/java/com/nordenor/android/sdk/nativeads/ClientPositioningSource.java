/*
 * Hands the positioning the app supplied straight to the callback, on the caller's thread and
 * before loadPositions returns; the params map is ignored and nothing is fetched.
 */
package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.type.ParamsType;

import java.util.HashMap;

/**
 * Gives the positioning that the app chose.
 */
class ClientPositioningSource implements PositioningSource {
    private final AdClientNativeAdPositioning.ClientPositioning positioning;

    ClientPositioningSource(AdClientNativeAdPositioning.ClientPositioning positioning) {
        this.positioning = positioning;
    }

    @Override
    public void loadPositions(HashMap<ParamsType, Object> params, PositioningCallback callback) {
        callback.onLoad(positioning);
    }
}
