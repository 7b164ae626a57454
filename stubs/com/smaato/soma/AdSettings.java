// Stand-in for the Smaato SOMA ad SDK: an ad's request settings.
package com.smaato.soma;

public class AdSettings {
    int publisherId;
    int adspaceId;
    AdDimension adDimension;
    int bannerWidth;
    int bannerHeight;
    AdType adType;

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(int adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }
}
