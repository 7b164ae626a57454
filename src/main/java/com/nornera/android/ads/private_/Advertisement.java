package com.nornera.android.ads.private_;

import com.nornera.android.ads.AdType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A served ad: its type and its native assets, read from the ad server's JSON
 * ({@code type}, {@code title}, {@code description}, {@code highlight}, {@code callToAction},
 * {@code expirationText}, {@code image}, {@code icon}, {@code clickUrl}; all but type optional).
 */
public class Advertisement {

    private final AdType mType;
    private final JSONObject mAssets;

    private Advertisement(AdType type, JSONObject assets) {
        mType = type;
        mAssets = assets;
    }

    public static Advertisement fromJson(JSONObject json) throws JSONException {
        AdType type = AdType.valueOf(json.getString("type").toUpperCase(Locale.US));
        return new Advertisement(type, json);
    }

    public AdType getType() {
        return mType;
    }

    public String getTitle() {
        return asset("title");
    }

    public String getDescription() {
        return asset("description");
    }

    public String getHighlight() {
        return asset("highlight");
    }

    public String getCallToAction() {
        return asset("callToAction");
    }

    public String getExpirationText() {
        return asset("expirationText");
    }

    public String getImageUrl() {
        return asset("image");
    }

    public String getIconUrl() {
        return asset("icon");
    }

    public String getClickUrl() {
        return asset("clickUrl");
    }

    private String asset(String name) {
        return mAssets.isNull(name) ? null : mAssets.optString(name);
    }
}
