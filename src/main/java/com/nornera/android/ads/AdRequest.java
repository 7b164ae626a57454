/*
 * Mutable value passed to AdLoaderCore, which needs the ad unit id and turns the optional
 * profile's values into query parameters.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

/**
 * What an ad request asks for: the ad unit and the user's profile.
 */
public class AdRequest {

    /**
     * Required: AdLoaderCore fails the request with INVALID_REQUEST when this is null.
     */
    private String mAdUnitId;
    /**
     * Optional; when it is null, no profile parameters are sent.
     */
    private UserProfile mUserProfile;

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
    }

    @Override
    public String toString() {
        return "AdRequest{adUnitId=" + mAdUnitId + ", userProfile=" + mUserProfile + "}";
    }
}
