/*
 * Opens MainActivity, switches to the menu_recent tab and checks what RecommendedFragment's list
 * shows in two cases. With location granted, a fixed GPS fix geocodes to Bengaluru in Karnataka
 * and the recommended request sends that state. When both location permissions are refused, the
 * list falls back to the first page for the country. CityGeocoder replaces the platform geocoder
 * with a fixed address and records the thread that asks for it.
 */
package app.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import radioapi.RadioApiServer;
import testsupport.TestPlayer;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecommendedFragmentTest.CityGeocoder.class)
public class RecommendedFragmentTest {

    /**
     * The device's geocoder: Robolectric's ShadowGeocoder keeps its answer per Geocoder instance,
     * and the fragment makes a new one when the location arrives.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static because the fragment builds its own Geocoder instance; each test sets it before
         * the tab opens.
         */
        static Address address;
        /**
         * Recorded so the test can prove the lookup ran off the main thread.
         */
        static Thread thread;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            thread = Thread.currentThread();
            // Returns the one prepared address whatever the coordinates or maxResults.
            return Collections.singletonList(address);
        }
    }

    private RadioApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestServer.start(RuntimeEnvironment.getApplication());
        TestPlayer.install();
    }

    /**
     * Builds MainActivity through setup, selects the menu_recent item, and returns the
     * country_recycler_view of whichever attached fragment is a RecommendedFragment.
     */
    private RecyclerView showRecommendedTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.id_bottom_navigation_view)).setSelectedItemId(R.id.menu_recent);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecommendedFragment) {
                return f.getView().findViewById(R.id.country_recycler_view);
            }
        }
        throw new AssertionError("no RecommendedFragment");
    }

    private static String name(RecyclerView list, int position) {
        // Needs a bound holder at that position, so callers wait for
        // findViewHolderForAdapterPosition to be non-null first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void loadsTheStationsOfTheDevicesCity() {
        Context app = RuntimeEnvironment.getApplication();
        // Granting both permissions ahead of time lets the fragment read the location without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and this last known fix, the fragment has a location to geocode.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The geocoded address gives city Bengaluru, state Karnataka and country IN.
        CityGeocoder.address = new Address(Locale.US);
        CityGeocoder.address.setLocality("Bengaluru");
        CityGeocoder.address.setAdminArea("Karnataka");
        CityGeocoder.address.setCountryCode("IN");

        RecyclerView list = showRecommendedTab();
        // Waits for both the item count and a bound second row, because name reads text from the
        // holder's view.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);

        assertEquals("Bengaluru Tech Talk", name(list, 0));
        assertEquals("Garden City Pop", name(list, 1));
        // The state sent is the address's admin area.
        assertEquals("Karnataka", server.bodiesOf("/recommended_list.php").get(0).get("state"));
        // the lookup can wait on the network, so it stays off the main thread
        assertNotSame(Looper.getMainLooper().getThread(), CityGeocoder.thread);
    }

    @Test
    public void loadsWithoutALocationAfterRefusal() {
        RecyclerView list = showRecommendedTab();
        // No permissions were granted, so the fragment has asked for them; the test answers that
        // request with a refusal of both.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // No city: the server answers with the first page of the user's country (US).
        TestServer.await(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        // The first row of that country page is expected to be Golden Gate Hits.
        assertEquals("Golden Gate Hits", name(list, 0));
    }
}
