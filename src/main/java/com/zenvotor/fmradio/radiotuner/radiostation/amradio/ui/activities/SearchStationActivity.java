/*
 * A PlayerHost that holds the search screen. onCreate inflates the layout and makes its toolbar an
 * untitled action bar. getSearchQuery lets the hosted code read the optional query from the
 * intent.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import base.PlayerHost;

/**
 * Hosts SearchFragment. Opened from the main screen's search field (no extras) and from the
 * "not found" panels of the station lists ("search_key" = the typed text).
 */
public class SearchStationActivity extends PlayerHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        // SearchFragment's toolbar is the action bar, so that the fragment's options menu shows.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The text to search at once, or null.
     */
    public String getSearchQuery() {
        // Reads the intent on each call; getStringExtra gives null when "search_key" is absent, as
        // on the path from the main screen.
        return getIntent().getStringExtra("search_key");
    }
}
