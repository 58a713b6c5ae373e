/*
 * Hosts the countries list fragment found in activity_country, with two ads around it. An
 * interstitial is requested through AppApplication before the layout is set. An anchored adaptive
 * banner is added to ad_view_container and loaded on the first global layout pass. The container
 * is made visible only when a banner arrives. setupToolbar lets a caller install its toolbar as
 * the action bar, with the countries title and an up arrow.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.CountriesFragment;

public class CountryActivity extends AppCompatActivity {
    CountriesFragment countriesFragment;
    private FrameLayout adViewContainer;
    private AdView adView;
    /**
     * The layout listener stays registered and fires on every later layout pass, so this flag
     * keeps the banner to a single load.
     */
    private boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_country);
        countriesFragment = (CountriesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frag_country);
        adViewContainer = findViewById(R.id.ad_view_container);
        // The AdView is made in code and added to the container before any layout pass, so the
        // first callback finds it in place.
        adView = new AdView(this);
        adViewContainer.addView(adView);
        adViewContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!adLoaded) {
                    adLoaded = true;
                    loadBannerAd();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.tab_countries);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes this screen; the event still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
        /**
         * Banner width in dp is the screen width in pixels divided by density, truncated: 1080 px
         * at density 2.75 gives 392.7, so 392 dp. The SDK then picks the banner height for that
         * width in the current orientation.
         */
        private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        try {
            // The unit id and the size are set before loadAd; the listener is attached after the
            // request starts.
            adView.setAdUnitId("j3se05o");
            AdSize adSize = buildAdSize();
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load is only logged, and the container keeps the visibility it had.
                    Log.e("Ads", "Banner not Loaded");
                }

                @Override
                public void onAdLoaded() {
                    adViewContainer.setVisibility(View.VISIBLE);
                    Log.e("Ads", "Banner Loaded");
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {
        }
    }
}
