/*
 * Shows the stations of one country inside a PlayerHost. onCreate picks the theme from the
 * night-mode setting and takes the CountryModel passed under the station_model extra. It then
 * requests an interstitial, inflates the layout, finds the stations fragment, and loads a banner
 * the first time ad_view_container is laid out. getCountry and setupToolbar expose that country to
 * other code, and they treat a missing country differently: the getter returns null, while the
 * toolbar falls back to a default title.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.CountryStationsFragment;

import java.io.Serializable;

import models.CountryModel;
import base.PlayerHost;

public class CountryStationsActivity extends PlayerHost {
    private CountryModel country;
    private CountryStationsFragment countryStationsFragment;
    private FrameLayout adViewContainer;
    private AdView adView;
    private boolean adLoaded = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with either the dark
        // or the normal style.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        if (getIntent() != null) {
            if (getIntent().hasExtra("station_model")) {
                // instanceof also rejects null, so a missing or mismatched extra leaves country
                // null.
                Serializable m = getIntent().getSerializableExtra("station_model");
                if (m instanceof CountryModel) {
                    country = (CountryModel) m;
                }
            }
        }
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_country_stations);
        countryStationsFragment = (CountryStationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_stations);
        adViewContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adViewContainer.addView(adView);
        adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires again and again; the flag is set before loading, so only the
                // first pass requests a banner.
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

    /**
     * Returns null when no CountryModel came with the intent.
     */
    public CountryModel getCountry() {
        return this.country;
    }

    public void setupToolbar(Toolbar toolbar) {
        // A null country or an empty name gives the default station title.
        if (this.country == null || TextUtils.isEmpty(this.country.getName())) {
            toolbar.setTitle(R.string.station_toolbar_default_title);
        } else {
            toolbar.setTitle(this.country.getName());
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the up arrow finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // The screen width is converted to dp, for example 1440 px at density 3.5 gives 411 dp,
        // and that width sizes the anchored adaptive banner.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        try {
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
                    Log.e("Ads", "Banner not Loaded");
                }

                @Override
                public void onAdLoaded() {
                    // The container becomes visible only after a successful load.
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
