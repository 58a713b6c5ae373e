/*
 * Checks that clicking the "more" item in MainActivity's bottom navigation starts MoreActivity
 * rather than switching a pager page.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestPlayer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void thirdBottomItemOpensRecentsAndSettings() {
        // The test player is installed before MainActivity is built, as in the other activity
        // tests.
        TestPlayer.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((BottomNavigationView) main.findViewById(R.id.id_bottom_navigation_view)).findViewById(R.id.menu_more).performClick();

        // The item opens a separate activity, which is read from the next started intent.
        assertEquals(MoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
