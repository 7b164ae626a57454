// Stand-in for the Smaato SOMA ad SDK: a banner shown over the given view once loaded.
package com.smaato.soma;

import android.content.Context;
import android.view.View;

public class ToasterBanner extends SomaView {

    public ToasterBanner(Context context, View parent) {
        super(context);
        showsWhenLoaded = true;
    }
}
