// Stand-in for the Smaato SOMA ad SDK: a banner shown full screen once loaded.
package com.smaato.soma;

import android.content.Context;

public class FullScreenBanner extends AlertBanner {

    public FullScreenBanner(Context context) {
        super(context);
    }
}
