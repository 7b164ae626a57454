package com.dradero.tlplib.ads;

/** An interstitial as Unity drives it. */
public interface IStandardInterstitial {
    boolean isReady();

    void load();

    void show();
}
