// Stand-in for the YouAPPi ad SDK, an ad service that no registry serves: init posts the preload
// of each ad to the main thread; an empty app token fails it. No ad server is reached.
package com.youappi.ai.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youappi.ai.sdk.ads.CardAd;
import com.youappi.ai.sdk.ads.RewardedVideoAd;
import com.youappi.ai.sdk.ads.VideoAd;
import com.youappi.ai.sdk.logic.Logger;

public class YouAPPi {
    private static YouAPPi instance;

    final String appToken;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final CardAd cardAd = new CardAd(this, "cardAd");
    private final VideoAd videoAd = new VideoAd(this, "videoAd");
    private final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(this, "rewardedVideoAd");
    private Logger.LogListener logListener;

    private YouAPPi(String appToken) {
        this.appToken = appToken;
    }

    public static void init(Context context, final String appToken) {
        final YouAPPi youAPPi = new YouAPPi(appToken);
        instance = youAPPi;
        youAPPi.handler.post(new Runnable() {
            @Override
            public void run() {
                youAPPi.log("init " + context.getPackageName());
                for (BaseAd ad : new BaseAd[] {youAPPi.cardAd, youAPPi.videoAd, youAPPi.rewardedVideoAd}) {
                    ad.preload(true);
                }
            }
        });
    }

    public static YouAPPi getInstance() {
        return instance;
    }

    public CardAd cardAd() {
        return cardAd;
    }

    public VideoAd videoAd() {
        return videoAd;
    }

    public RewardedVideoAd rewaredVideoAd() {
        return rewardedVideoAd;
    }

    public void setLogListener(Logger.LogListener logListener) {
        this.logListener = logListener;
    }

    void log(String message) {
        if (logListener != null) logListener.log("YouAPPi", message);
    }
}
