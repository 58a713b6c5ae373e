// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK). The anchored adaptive
// banner is the given width (dp) and, as in the SDK's rule of thumb, about 15% of it in height,
// kept between 50 and 90 dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored, while the SDK reads the screen from it; width 320 gives
        // round(48) = 48, raised to 50.
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 0.15F))));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
