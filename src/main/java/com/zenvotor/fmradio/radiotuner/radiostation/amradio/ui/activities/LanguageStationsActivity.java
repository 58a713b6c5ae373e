/*
 * A PlayerHost screen for one language's stations. onCreate picks the light or dark theme, reads
 * the Language extra, requests an interstitial, inflates the layout and attaches the banner.
 * getLanguage then hands that Language to its readers, and setupToolbar titles the toolbar with
 * the language's name. The up arrow finishes the activity.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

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
    /**
     * Assigned only in onCreate; getLanguage and setupToolbar both read it afterwards.
     */
    private Language language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an explicit MODE_NIGHT_YES picks darkTheme; follow-system or any other default mode
        // gets AppTheme.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        // language stays null when the "station_model" extra is missing or is not a Language.
        if (getIntent() != null && getIntent().hasExtra("station_model")) {
            Serializable m = getIntent().getSerializableExtra("station_model");
            // instanceof is also false for a null extra, so the cast below cannot fail.
            if (m instanceof Language) {
                language = (Language) m;
            }
        }
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_language_stations);
        BannerAd.attach(this, findViewById(R.id.ad_view_container));
    }

    /**
     * May return null when no Language came with the intent.
     */
    public Language getLanguage() {
        return this.language;
    }

    public void setupToolbar(Toolbar toolbar) {
        // A null language or an empty name gives the default station title.
        if (this.language == null || TextUtils.isEmpty(this.language.getLangName())) {
            toolbar.setTitle(R.string.station_toolbar_default_title);
        } else {
            toolbar.setTitle(this.language.getLangName());
        }
        setSupportActionBar(toolbar);
        // The arrow's tap comes back as android.R.id.home, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
