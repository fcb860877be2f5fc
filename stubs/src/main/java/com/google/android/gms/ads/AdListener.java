package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: AdView calls onAdLoaded once its stand-in ad is loaded.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
