/*
 * Hosts the genres list fragment found in activity_genre, with ads around it. Here the
 * interstitial is requested after setContentView. A banner AdView is added to ad_view_container
 * and loaded on the first global layout pass. adLoaded guards that load because the listener stays
 * registered. The container is shown only once an ad loads. setupToolbar installs a caller's
 * toolbar with the genres title and an up arrow, and any exception there is printed and ignored.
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
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.GenresFragment;

public class GenreActivity extends AppCompatActivity {
    /**
     * Public, so code outside this class can reach the fragment found in onCreate.
     */
    public GenresFragment genresFragment;
    private FrameLayout adViewContainer;
    private AdView adView;
    private boolean adLoaded = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        AppApplication.getInstance().showInterstitialAd(this);
        this.genresFragment = (GenresFragment) getSupportFragmentManager().findFragmentById(R.id.frag_genre);
        adViewContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adViewContainer.addView(adView);
        adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so without this check every layout pass would
                // load another banner.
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
        // A failure in any of these steps is printed and skipped, so the toolbar can end up
        // without a title or an up arrow.
        try {
            toolbar.setTitle(R.string.genres);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; super still handles the event.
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
        // Width in dp is truncated to a whole number: 720 px at density 2.0 is 360 dp, the width
        // the adaptive banner is sized for.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        try {
            // The unit id and the size are fixed on the view before loadAd.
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
                    // A failed load is only logged, so the container stays hidden unless the
                    // layout shows it.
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
