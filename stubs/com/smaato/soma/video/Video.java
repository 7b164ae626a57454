// Stand-in for the Smaato SOMA ad SDK: a video ad, shown by show().
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.SomaView;

public class Video extends SomaView {

    public Video(Context context) {
        super(context);
    }

    public <L extends AdListenerInterface & BannerStateListener> void setVastAdListener(L listener) {
        addAdListener(listener);
        setBannerStateListener(listener);
    }
}
