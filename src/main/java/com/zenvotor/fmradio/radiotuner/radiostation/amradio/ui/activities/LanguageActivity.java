/*
 * Shows the language screen as a plain AppCompatActivity. onCreate requests an interstitial,
 * inflates the layout and attaches the banner. setupToolbar installs a given toolbar as the action
 * bar, with the languages title and an up arrow. That arrow finishes the activity.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

/**
 * Hosts LanguageFragment. It asks for an interstitial on creation and shows a banner sized to the
 * screen width.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().showInterstitialAd(this);
        setContentView(R.layout.activity_language);
        BannerAd.attach(this, findViewById(R.id.ad_view_container));
    }

    /**
     * Enabling home-as-up shows the arrow. Its tap reaches onOptionsItemSelected as
     * android.R.id.home, where the activity finishes instead of navigating to a parent.
     */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.languages);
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
}
