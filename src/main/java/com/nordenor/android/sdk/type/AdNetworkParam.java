package com.nordenor.android.sdk.type;

/**
 * Names of the custom parameters the ad server sends for an ad network.
 */
public enum AdNetworkParam {
    PUBLISHER_ID,
    ADSPASE_ID
}
