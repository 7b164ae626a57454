package com.nornera.android.ads.profile;

import android.content.Context;

import java.util.Map;

/**
 * The user's profile that ad requests carry: the entries an app saved in the shared preferences
 * file {@value #PREFERENCES}.
 */
public class UserProfile {

    public static final String PREFERENCES = "nornera_user_profile";

    private final Map<String, ?> mValues;

    private UserProfile(Map<String, ?> values) {
        mValues = values;
    }

    public static UserProfile getSavedProfile(Context context) {
        return new UserProfile(
                context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll());
    }

    public Map<String, ?> getValues() {
        return mValues;
    }

    @Override
    public String toString() {
        return "UserProfile" + mValues;
    }
}
