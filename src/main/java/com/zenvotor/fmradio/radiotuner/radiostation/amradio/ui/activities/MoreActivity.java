/*
 * A two-tab screen built from a ViewPager and a TabLayout. The pager's adapter supplies a
 * RecentFragment at position 0 and a SettingsFragment at position 1. The TabLayout is bound to the
 * pager, so a tab tap changes the page and a swipe moves the tab. The activity keeps no state of
 * its own.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.SettingsFragment;

import base.PlayerHost;

/**
 * Opened by the main screen's third bottom-navigation item: two pages, the recently played
 * stations and the settings. A PlayerHost, because a recent row plays through it.
 */
public class MoreActivity extends PlayerHost {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the chosen theme is in place when the views are created;
        // only MODE_NIGHT_YES selects darkTheme.
        setTheme(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ? R.style.darkTheme : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ViewPager viewPager = findViewById(R.id.more_viewpager);
        // The pages load on setUserVisibleHint, which this adapter's behaviour calls.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for an item only when that position has no fragment in
                // the manager yet, so each page is created once, not on every swipe.
                return position == 0 ? new RecentFragment() : new SettingsFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_recent : R.string.tab_settings);
            }
        });
        ((TabLayout) findViewById(R.id.more_tabs)).setupWithViewPager(viewPager);
    }
}
