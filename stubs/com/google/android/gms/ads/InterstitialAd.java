/*
 * Stand-in for the full-screen interstitial ad, not rebuilt: an ad service can't be reached here,
 * so no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Whether an ad is loaded and ready to show: never, here. */
    public boolean isLoaded() {
        return false;
    }

    /** Would show the loaded ad. */
    public void show() {
    }
}
