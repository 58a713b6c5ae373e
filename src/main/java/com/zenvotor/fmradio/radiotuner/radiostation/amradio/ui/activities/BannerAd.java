/*
 * Places an adaptive banner in a given container. attach() adds the AdView immediately but waits
 * for the container's first global layout before load(), which sizes the banner and requests it.
 * Only a successful load makes the container visible; a failure is just logged.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * The banner of the language and network screens, as the country and genre screens load theirs:
 * an AdView in the container, loaded once on the first layout pass with a width-adaptive size;
 * the container becomes visible only when the banner loads.
 */
final class BannerAd {
    /**
     * Private, since the class offers only static helpers.
     */
    private BannerAd() {
    }

    static void attach(final Activity activity, final FrameLayout container) {
        final AdView adView = new AdView(activity);
        container.addView(adView);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener is never removed, so this flag keeps later layout passes from loading
            // the banner again.
            private boolean loaded;

            @Override
            public void onGlobalLayout() {
                if (!loaded) {
                    loaded = true;
                    load(activity, container, adView);
                }
            }
        });
    }

    /**
     * Setup exceptions are swallowed. The width is the screen's in dp, truncated.
     */
    private static void load(Activity activity, final FrameLayout container, AdView adView) {
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392.7, which
            // truncates to 392.
            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            adView.setAdUnitId("j3se05o");
            // The adaptive size picks a banner height that fits this width in the current
            // orientation.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("Ads", "Banner not Loaded");
                }

                @Override
                public void onAdLoaded() {
                    // Only this path makes the container visible; after a failure it keeps
                    // whatever visibility it had.
                    container.setVisibility(View.VISIBLE);
                    Log.e("Ads", "Banner Loaded");
                }
            });
        } catch (Exception e) {
        }
    }
}
