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

import java.io.Serializable;

import base.PlayerHost;
import models.Language;

/**
 * Lists the stations of the Language passed in the intent as "station_model". Ad handling matches
 * the other list screens.
 */
public class LanguageStationsActivity extends PlayerHost {
    private Language language;
    private FrameLayout adViewContainer;
    private AdView adView;
    private boolean adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        // language stays null when the "station_model" extra is missing or is not a Language.
        if (getIntent() != null && getIntent().hasExtra("station_model")) {
            Serializable m = getIntent().getSerializableExtra("station_model");
            if (m instanceof Language) {
                language = (Language) m;
            }
        }
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_language_stations);
        adViewContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adViewContainer.addView(adView);
        // The banner is loaded once, on the first layout pass.
        adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!adLoaded) {
                    adLoaded = true;
                    loadBannerAd();
                }
            }
        });
    }

    /**
     * May return null when no Language came with the intent.
     */
    public Language getLanguage() {
        return this.language;
    }

    public void setupToolbar(Toolbar toolbar) {
        // A null language or an empty name gives the default station title.
        if (this.language == null || TextUtils.isEmpty(this.language.getCode())) {
            toolbar.setTitle(R.string.station_toolbar_default_title);
        } else {
            toolbar.setTitle(this.language.getCode());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Banner width in dp, truncated.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Setup exceptions are swallowed. The container becomes visible only when the banner loads.
     */
    private void loadBannerAd() {
        try {
            adView.setAdUnitId("j3se05o");
            adView.setAdSize(buildAdSize());
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("Ads", "Banner not Loaded");
                }

                @Override
                public void onAdLoaded() {
                    adViewContainer.setVisibility(View.VISIBLE);
                    Log.e("Ads", "Banner Loaded");
                }
            });
        } catch (Exception e) {
        }
    }
}
