/*
 * Robolectric tests for the country list and the per-country station list, both against a
 * TestServer. The country test loads six countries, filters them by a typed query, opens one of
 * them, and clears the query with the box's close icon. The stations test checks the state tabs,
 * loading a second page on scroll and reloading for a tab. A third test points the API at a closed
 * port and expects the retry panel. The static layout() and click() helpers idle the looper so
 * RecyclerView rows exist before they are touched.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryStationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import models.CountryModel;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CountryScreensTest {

    /**
     * 100 ms of idle time lets posted layout passes and adapter updates finish.
     */
    static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A viewId of 0 means the whole row is clicked; any other id clicks that child of the row.
     */
    static void click(RecyclerView list, int position, int viewId) {
        layout();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        layout();
    }

    @Test
    public void countriesLoadAndFilter() {
        TestServer.start(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.country_recycler_view);
        // The test server's country list has six entries, and they arrive asynchronously.
        TestServer.await(() -> grid.getAdapter().getItemCount() == 6);

        EditText box = activity.findViewById(R.id.country_edit_text);
        // Filtering is asynchronous; "IND" narrows the six down to one.
        box.setText("IND");
        TestServer.await(() -> grid.getAdapter().getItemCount() == 1);
        // Focus is cleared before the touches below, so they are handled as taps on the box.
        box.clearFocus();
        // A tap in the box keeps the query; a tap on its close icon clears it.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() / 2f, 10, 0));
        // A tap in the middle of the box leaves the query as it was.
        assertEquals("IND", box.getText().toString());
        click(grid, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountryStationsActivity.class.getName(), intent.getComponent().getClassName());
        // The opened country is passed as a serialized CountryModel whose code is "IN".
        assertEquals("IN", ((CountryModel) intent.getSerializableExtra("station_model")).getCode());
        // A tap five pixels from the right edge hits the close icon, which empties the box and
        // brings back all six countries.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, box.getWidth() - 5, 10, 0));
        assertEquals("", box.getText().toString());
        TestServer.await(() -> grid.getAdapter().getItemCount() == 6);
    }

    @Test
    public void countryStationsHaveStateTabsAndPages() {
        RadioApiServer server = TestServer.start(RuntimeEnvironment.getApplication());
        CountryModel us = new CountryModel();
        us.setCountryCode("US");
        us.setCountryName("United States");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryStationsActivity.class)
                .putExtra("station_model", us);
        TestPlayer.install();
        Activity activity = Robolectric.buildActivity(CountryStationsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.stations_recycler_view);
        // The first page has ten stations.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        TabLayout tabs = activity.findViewById(R.id.country_stations_tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Texas", tabs.getTabAt(3).getText().toString());

        layout();
        // Jumps to the bottom, then a one-pixel smooth scroll fires the scroll handling that loads
        // the next page, which adds four for 14 in all.
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 1);
        TestServer.await(() -> list.getAdapter().getItemCount() == 14);

        // Selecting the Texas tab replaces the list with its four stations. The third request body
        // (index 2), after the two page loads, carries state=Texas.
        tabs.getTabAt(3).select();
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Texas", server.bodiesOf("/stations_data.php").get(2).get("state"));
    }

    @Test
    public void serverDownShowsRetryPanel() {
        // Starting on port 0 and then stopping leaves a base URL that refuses connections.
        RadioApiServer down = RadioApiServer.start(0);
        down.stop();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", down.baseUrl()).commit();
        Activity activity = Robolectric.buildActivity(CountryActivity.class).setup().get();
        View retry = activity.findViewById(R.id.refresh_layout_text_message);
        TestServer.await(() -> retry.getVisibility() == View.VISIBLE);
        // On failure, the grid is hidden while the retry message shows.
        assertTrue(activity.findViewById(R.id.country_recycler_view).getVisibility() == View.GONE);
    }
}
