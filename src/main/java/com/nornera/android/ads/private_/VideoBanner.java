/*
 * Immutable holder for a video's call-to-action banner; nothing is checked, so any field may be
 * null and each getter returns what the constructor got.
 */
package com.nornera.android.ads.private_;

/**
 * The call-to-action banner shown over a video: title, description, icon url and the action's label.
 */
public class VideoBanner {

    private final String title;
    private final String description;
    private final String iconUrl;
    private final String callToAction;

    /**
     * Arguments are taken in title, description, icon URL, call-to-action order, easy to swap
     * since all are strings.
     */
    public VideoBanner(String title, String description, String iconUrl, String callToAction) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
