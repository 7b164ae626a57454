// Stand-in for the Smaato SOMA ad SDK: the result of a load, on the main thread.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(boolean filled);
}
