// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK banner). No ad network
// is asked: loadAd shows a plain grey placeholder of the ad size and then, on the main looper,
// tells the listener onAdLoaded (or onAdFailedToLoad when no unit id or size was set, as the
// SDK refuses such a request).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Has no pause, resume or destroy, which the SDK's AdView offers to follow the host's lifecycle.
 */
public class AdView extends ViewGroup {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private final View placeholder;

    public AdView(Context context) {
        super(context);
        placeholder = new View(context);
        placeholder.setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored and nothing is fetched; every call made with a unit id and size set
     * reports onAdLoaded again.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adSize == null) {
                    if (adListener != null)
                        adListener.onAdFailedToLoad(new LoadAdError(0, "Ad unit id and ad size must be set before loadAd", "com.google.android.gms.ads"));
                    return;
                }
                if (placeholder.getParent() == null)
                    addView(placeholder);
                requestLayout();
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    private int sizePx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null && placeholder.getParent() != null) {
            width = sizePx(adSize.getWidth());
            height = sizePx(adSize.getHeight());
            placeholder.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (placeholder.getParent() != null) {
            int left = Math.max(0, (r - l - placeholder.getMeasuredWidth()) / 2);
            placeholder.layout(left, 0, left + placeholder.getMeasuredWidth(), placeholder.getMeasuredHeight());
        }
    }
}
