/*
 * Checks the recent list in MoreActivity: it starts empty, lists each played station newest first,
 * and the toolbar delete button, once confirmed, empties both the list and the StationDatabase.
 * Each play goes through the activity's MediaControllerCompat transport controls with the station
 * made current first. The main looper is idled after each play and after the dialog answer so
 * queued work has run before the list is read.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.database.StationDatabase;
import app.model.Station;
import testsupport.TestPlayer;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    /**
     * Makes a station whose id and name are both the given name, registers its URL as a playable
     * stream, sets it current and calls play; the idle runs the main-thread work this queued
     * before returning.
     */
    private static void play(MoreActivity activity, String name) {
        Station station = new Station();
        station.setStationId(name);
        station.setName(name);
        station.setUrl("https://example.test/" + name);
        TestPlayer.addStreams(station.getUrl());
        AppApplication.getInstance().setCurrentStation(station);
        MediaControllerCompat.getMediaController(activity).getTransportControls().play();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String rowName(RecyclerView list, int position) {
        // The exact 480x800 measure and layout make the rows exist as children of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // getChildAt takes a child index, which equals the adapter position only while the list
        // sits at the top, as it does here with 2 rows.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void showsPlayedStationsNewestFirstAndClearsAll() {
        TestPlayer.install();
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recent_recycler_view);
        View empty = activity.findViewById(R.id.recent_default_text_view);
        assertEquals(View.VISIBLE, empty.getVisibility());

        play(activity, "Alpha");
        play(activity, "Beta");
        // Beta was played last, so it must come first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Beta", rowName(list, 0));
        assertEquals("Alpha", rowName(list, 1));
        assertEquals(View.GONE, empty.getVisibility());

        activity.findViewById(R.id.toolbar_delete_recent_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive answer clears the history.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A new database handle, opened here, shows that the clear also reached storage and not
        // only the adapter.
        StationDatabase db = new StationDatabase(activity);
        db.open();
        assertTrue(db.getStations().isEmpty());
    }
}
