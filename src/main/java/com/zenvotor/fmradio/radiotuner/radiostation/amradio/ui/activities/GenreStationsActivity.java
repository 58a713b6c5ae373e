/*
 * Shows the stations of one genre inside a PlayerHost. onCreate picks the theme from the
 * night-mode setting and reads a Genre from the station_model extra. It then requests an
 * interstitial, inflates the layout, finds the stations fragment, and loads a banner the first
 * time ad_view_container is laid out. getGenre and setupToolbar expose the genre to other code:
 * the getter can return null, while the toolbar falls back to a default title when the genre or
 * its name is missing.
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
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.GenreStationsFragment;

import java.io.Serializable;

import models.Genre;
import base.PlayerHost;

public class GenreStationsActivity extends PlayerHost {
    private Genre genre;
    private GenreStationsFragment genreStationsFragment;
    private FrameLayout adViewContainer;
    private AdView adView;
    private boolean adLoaded = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout is inflated with the chosen dark
        // or normal style.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        if (getIntent() != null && getIntent().hasExtra("station_model")) {
            Serializable m = getIntent().getSerializableExtra("station_model");
            // A null extra or one of another type fails instanceof and leaves genre null.
            if (m instanceof Genre) {
                genre = (Genre) m;
            }
        }
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_genre_stations);
        genreStationsFragment = (GenreStationsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_stations);
        adViewContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adViewContainer.addView(adView);
        adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The flag is set before loading, so later layout passes of the still-registered
                // listener do not request another banner.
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
     * Returns null when no Genre came with the intent.
     */
    public Genre getGenre() {
        return this.genre;
    }

    public void setupToolbar(Toolbar toolbar) {
        // A null genre or an empty name gives the default station title.
        if (this.genre == null || TextUtils.isEmpty(this.genre.getName())) {
            toolbar.setTitle(R.string.station_toolbar_default_title);
        } else {
            toolbar.setTitle(this.genre.getName());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, and the event still goes on to super.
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
        // The screen width in pixels over density, truncated, gives the banner width in dp: 1080
        // px at density 3.0 is 360 dp.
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
                    // The container is shown only when a banner actually loads; a failure just
                    // logs.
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
