package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, which AdView's stand-in takes and does not read.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
