// Stand-in for the YouAPPi ad SDK's video ad and its listener: showing it plays the video through.
package com.youappi.ai.sdk.ads;

import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;

public class VideoAd extends BaseAd {
    public interface VideoAdListener extends CardAd.CardAdListener {
        void onVideoEnd();

        void onVideoSkipped(int position);

        void onVideoStart();
    }

    public VideoAd(YouAPPi youAPPi, String name) {
        super(youAPPi, name);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void play() {
        ((VideoAdListener) listener).onVideoStart();
        ((VideoAdListener) listener).onVideoEnd();
    }
}
