// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): banner events, all
// empty by default.
package com.google.android.gms.ads;

/**
 * Lacks onAdImpression, which the SDK's AdListener also has.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
