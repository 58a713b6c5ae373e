/*
 * Robolectric tests of the settings page shown inside MoreActivity. clickPreference builds the
 * activity, selects its second tab, lays out the settings list at a fixed size and clicks one row;
 * each test then works with the dialog that click opened. The theme test picks the dialog's second
 * item and checks both the process-wide night mode and the stored theme value. The rating test
 * taps the rating bar and expects an outgoing store intent and a dismissed dialog.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.storage.AlarmPreferences;
import testsupport.TestPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void tearDown() {
        // AppCompatDelegate's default night mode is static for the whole JVM, so a dark mode
        // chosen here would otherwise carry into every later test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private MoreActivity activity;

    /** Opens the Settings tab of the "More" screen and clicks the preference row at index. */
    private void clickPreference(int index) {
        TestPlayer.install();
        // TestPlayer.install runs before the activity is built, as TestPlayer requires for screens
        // that connect to MusicService.
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.more_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = null;
        // The last SettingsFragment found wins. If there is none, list stays null and layOut
        // throws a NullPointerException.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingsFragment) list = ((SettingsFragment) page).getListView();
        }
        // Without an explicit measure and layout the RecyclerView has no children and getChildAt
        // returns null. A height of 1600 px leaves room for the rows the tests click.
        layOut(list, 1600);
        list.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses EXACTLY specs, so the view ends up exactly 480 px wide and height tall at the window
     * origin, which makes touch coordinates predictable.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    @Test
    public void themePreferenceSwitchesNightModeAndIsKept() {
        clickPreference(0);   // "Theme"
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(1);   // "Dark"
        // Runs the dialog's dismissal, which applies the choice, but not the activity recreations
        // it posts: those would also hit activities that earlier tests in this JVM left behind.
        for (int i = 0; i < 20 && AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("dark", AlarmPreferences.getTheme(activity));
    }

    @Test
    public void ratingOfFourOpensTheStore() {
        clickPreference(1);   // "Rate the app"
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.id_rate_now_rating_bar);
        layOut(bar, 96);
        // The x coordinate is 3.5 of 5 equal widths of the 480-px bar, 480 × 3.5 / 5 = 336. That
        // point lies inside the fourth fifth, which the test ties to a rating of four. y = 10
        // stays within the 96-px height.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 480 * 3.5f / 5, 10, 0));
        // Advances the looper clock by 400 ms so tasks the rating dialog posts with delays up to
        // that length run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent must carry a market URI built from the app's own package id and must be
        // limited to one fixed store package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
    }
}
