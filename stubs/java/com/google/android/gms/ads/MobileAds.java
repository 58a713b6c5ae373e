// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK). There is no ad
// network here, so there is nothing to initialise, mute or turn down.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * There is no overload taking an OnInitializationCompleteListener, which the SDK offers to
     * report when start-up is done.
     */
    public static void initialize(Context context) {
    }

    public static void setAppVolume(float volume) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
