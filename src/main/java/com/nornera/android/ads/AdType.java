package com.nornera.android.ads;

/**
 * The kinds of ad an {@link AdManager} can request.
 */
public enum AdType {
    NATIVE
}
