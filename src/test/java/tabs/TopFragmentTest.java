/*
 * Tests of TopFragment, the fourth page of MainActivity's ViewPager. setUp starts the server,
 * installs TestPlayer, builds MainActivity and keeps the top list's RecyclerView. showTopTab
 * selects the top item in the bottom navigation, waits for ten rows and lays the list out so the
 * rows exist as children. The tests check that loading waits until the tab is visible and happens
 * with one request, that a row click plays its station with the whole list as the queue, and that
 * the heart marks a favourite.
 */
package tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model.Station;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import playback.PlaybackQueue;
import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest {
    private RadioApiServer server;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestServer.start(RuntimeEnvironment.getApplication());
        TestPlayer.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Page index 3 is cast to TopFragment, and its view must already exist, because getView()
        // is used without a null check.
        TopFragment top = (TopFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        list = top.getView().findViewById(R.id.top_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showTopTab() {
        ((BottomNavigationView) activity.findViewById(R.id.id_bottom_navigation_view)).setSelectedItemId(R.id.top);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        // A measure spec of 0 means UNSPECIFIED with size 0 in both directions. The layout then
        // places the list in a 1080×1920 frame so its rows become children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void listsTheServersTopStationsOnceVisible() {
        // Before the tab is selected the list holds no rows, which shows the fetch waits for the
        // tab.
        assertEquals(0, list.getAdapter().getItemCount());
        showTopTab();
        assertEquals("Golden Gate Hits", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // TestServer.start clears the request records in setUp, so exactly one recorded path
        // containing top_radio.php means the list was fetched once.
        assertEquals(1, server.requestPaths().stream().filter(p -> p.contains("top_radio.php")).count());
    }

    @Test
    public void rowPlaysItsStationWithTheListAsQueue() {
        showTopTab();
        list.getChildAt(1).performClick();
        // Child 1 is the second row: its station must be the current one, and the queue index must
        // equal that position.
        assertEquals("102", AppApplication.getInstance().getCurrentStation().getStationId());
        assertEquals(10, PlaybackQueue.getInstance().getStations().size());
        assertEquals(1, PlaybackQueue.getInstance().getCurrentIndex());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartTogglesTheFavourite() {
        showTopTab();
        list.getChildAt(0).findViewById(R.id.img_heart).performClick();
        // The favourite check uses a Station with only its link set, the first row's stream URL on
        // this server.
        Station first = new Station();
        first.setLink(server.baseUrl() + "stream/101");
        assertTrue(AppApplication.getInstance().isStationFavorite(first));
    }
}
