// Stand-in for the YouAPPi ad SDK's card (interstitial) ad and its listener.
package com.youappi.ai.sdk.ads;

import com.youappi.ai.sdk.BaseAd;
import com.youappi.ai.sdk.YouAPPi;

public class CardAd extends BaseAd {
    public interface CardAdListener {
        void onAvailabilityChanged(boolean available);

        void onCardClick();

        void onCardClose();

        void onCardShow();

        void onInitSuccess();

        void onLoadFailed(Exception e);

        void onPreloadFailed(Exception e);
    }

    public CardAd(YouAPPi youAPPi, String name) {
        super(youAPPi, name);
    }

    public void setCardAdListener(CardAdListener listener) {
        this.listener = listener;
    }
}
