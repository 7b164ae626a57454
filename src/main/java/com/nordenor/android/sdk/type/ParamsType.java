package com.nordenor.android.sdk.type;

/**
 * Keys of an ad view's configuration map.
 */
public enum ParamsType {
    /** Base URL of the ad server. */
    AD_SERVER_URL,
    /** The placement the ad server answers for. */
    AD_PLACEMENT_KEY,
    /** An {@link AdType} or its name. */
    ADTYPE,
    /** A {@link TargetingParams}. */
    TARGETING_PARAMS,
    /** Seconds between banner reloads; 0 or none loads once. */
    REFRESH_INTERVAL,
    TEXT_ALIGN,
    /** Background colour (an Integer) of a network's banner. */
    VIEW_BACKGROUND
}
