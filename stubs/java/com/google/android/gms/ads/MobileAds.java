// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK). There is no ad
// network here: initialize only records that it ran, and the app volume and mute flag are kept.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;
    private static float appVolume = 1.0F;
    private static boolean appMuted;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}
