/*
 * Runs each request class in app.loader against the RadioApiServer that TestServer starts, then
 * checks the JSON handed back and the form fields the server recorded for that path. A loader
 * starts its request as soon as it is constructed. The shared Rec captures the callbacks, and
 * await polls until a result or an error arrives. The last two tests point the api_base_url
 * preference at a stopped server or a missing path to drive onError. Other tests check calls with
 * no callback through the reports the server keeps.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.model.Station;
import radioapi.RadioApiServer;
import testsupport.TestServer;

/** Each loader against the stand-in server: the body it sends and the payload it hands back. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    private RadioApiServer server;
    private final Rec rec = new Rec();

    @Before
    public void setUp() {
        // Started before every test so that each loader's requests go to a server whose recorded
        // bodies can be inspected.
        server = TestServer.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails the test if the loader skipped onStart, reported an error, or delivered its result off
     * the main looper; the payload must parse as a JSON object.
     */
    private JSONObject await() throws Exception {
        TestServer.await(rec::done);
        assertTrue(rec.started);
        assertFalse(rec.failed);
        assertTrue(rec.onMainThread);
        return rec.json();
    }

    /**
     * Asserts exactly one request reached the path. Calling this twice in one test therefore reads
     * the same recorded body.
     */
    private Map<String, String> body(String path) {
        assertEquals(1, server.bodiesOf(path).size());
        return server.bodiesOf(path).get(0);
    }

    /**
     * Linear scan for the first object whose string field equals value. A miss throws an
     * AssertionError that prints the whole array, so the failure shows what did come back.
     */
    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).getString(key))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError(value + " not in " + list);
    }

    @Test
    public void countriesWithCounts() throws Exception {
        new LocaleLogRequest(rec);
        JSONObject reply = await();
        assertEquals(1, reply.getInt("success"));
        assertEquals("14", find(reply.getJSONArray("data"), "cc", "US").getString("total_radio_stations"));
        // Both locale fields come from AppApplication, so the test holds whatever the device
        // locale is.
        assertEquals(AppApplication.getLanguageCode(), body("/country_data.php").get("lc"));
        assertEquals(AppApplication.getCountryCode(), body("/country_data.php").get("cc"));
    }

    @Test
    public void networks() throws Exception {
        new LocaleRetryRequest(rec);
        assertEquals("13", find(await().getJSONArray("data"), "network_name", "Metro Radio Network")
                .getString("total_radio_stations"));
    }

    @Test
    public void genres() throws Exception {
        new LocationRequest(rec);
        assertEquals("12", find(await().getJSONArray("data"), "genre_name", "Pop").getString("total_radio_stations"));
    }

    @Test
    public void languages() throws Exception {
        new DefaultLocationRequest(rec);
        assertEquals("Deutsch", find(await().getJSONArray("data"), "lang_name", "German").getString("lang_trans"));
    }

    @Test
    public void countryFirstPageBringsStates() throws Exception {
        // Page 1 with an empty state returns ten stations together with the state_data list. The
        // field name curentpage is spelled as the server reads it.
        new CountryPageRequest("US", 1, "", rec);
        JSONObject reply = await();
        assertEquals(2, reply.getInt("totalpages"));
        assertEquals(10, reply.getJSONArray("data").length());
        assertEquals("Texas", reply.getJSONArray("state_data").getJSONObject(2).getString("name"));
        assertEquals("US", body("/stations_data.php").get("c_code"));
        assertEquals("1", body("/stations_data.php").get("curentpage"));
    }

    @Test
    public void countryAllTabIsSentAsPopularAndPages() throws Exception {
        new CountryPageRequest("US", 2, "All", rec);
        JSONObject reply = await();
        // The "All" tab is sent as state "Popular". Page 2 carries four stations and no
        // state_data, so states arrive only with a first page.
        assertEquals("Popular", body("/stations_data.php").get("state"));
        assertEquals(2, reply.getInt("curentpage"));
        assertEquals(4, reply.getJSONArray("data").length());
        assertFalse(reply.has("state_data"));
    }

    @Test
    public void genrePageTwo() throws Exception {
        new GenreRequest("Pop", 2, rec);
        JSONObject reply = await();
        assertEquals(2, reply.getJSONArray("data").length());
        assertEquals("Pop", body("/genre_stations_data.php").get("genre_name"));
    }

    @Test
    public void languageSendsNoLc() throws Exception {
        new LanguageRequest("English", 1, rec);
        JSONObject reply = await();
        assertEquals(2, reply.getInt("totalpages"));
        // Unlike the other list requests, the language request sends no lc field.
        assertFalse(body("/lang_stations_data.php").containsKey("lc"));
    }

    @Test
    public void networkPastLastPageIsSuccessZero() throws Exception {
        new NetworkRequest("Coastal Broadcasting", 3, rec);
        JSONObject reply = await();
        // Page 3 past totalpages 2 comes back as a normal reply with success 0, not as onError, so
        // await still passes.
        assertEquals(0, reply.getInt("success"));
        assertEquals(2, reply.getInt("totalpages"));
    }

    @Test
    public void searchHitsAndNone() throws Exception {
        new SearchRequest("jazz", rec);
        assertEquals(4, await().getJSONArray("data").length());
        // A second Rec is needed because rec already holds a payload and done would return at
        // once.
        Rec none = new Rec();
        new SearchRequest("no such thing", none);
        TestServer.await(none::done);
        // With no hits, data is an empty string rather than an array, so it is read with
        // getString.
        assertEquals("", none.json().getString("data"));
    }

    @Test
    public void browseRecommendedIsAnObject() throws Exception {
        new LocaleRequest(rec);
        // Here data is an object that wraps station_data, unlike the arrays the other endpoints
        // return.
        assertTrue(await().getJSONObject("data").getJSONArray("station_data").length() > 0);
    }

    @Test
    public void recommendedNearTheState() throws Exception {
        new CityRequest("Austin", "Texas", "US", rec);
        JSONArray data = await().getJSONArray("data");
        assertEquals(4, data.length());
        // The fourth station comes from region Texas, the state sent with the city.
        assertEquals("Texas", data.getJSONObject(3).getString("region"));
        assertEquals("Austin", body("/recommended_list.php").get("city"));
    }

    @Test
    public void aNullCallbackThrowsNothing() {
        // Only construction with a null callback is checked; none of these calls may throw.
        new CityRequest("Austin", "Texas", "US", null);
        new LocaleLogRetryRequest(null);
        new LocaleRetryRequest(null);
    }

    @Test
    public void topRadios() throws Exception {
        new LocaleLogRetryRequest(rec);
        assertEquals(10, await().getJSONArray("data").length());
    }

    @Test
    public void stationPlaylist() throws Exception {
        new StationIdRequest(RuntimeEnvironment.getApplication(), "101", rec);
        assertEquals(1, await().getInt("success"));
        assertEquals("101", body("/stations_pls.php").get("id"));
    }

    @Test
    public void stationLookupKnownAndUnknown() {
        Station[] found = new Station[2];
        String[] ids = new String[2];
        // StationLookup's callback has no error path: an unknown id still calls onSuccess, with a
        // null station.
        new StationLookup("105", new StationLookup.StationLookupCallback() {
            public void onStart() {}
            public void onSuccess(Station station, String stationId) { found[0] = station; ids[0] = stationId; }
        });
        new StationLookup("9", new StationLookup.StationLookupCallback() {
            public void onStart() {}
            public void onSuccess(Station station, String stationId) { found[1] = station; ids[1] = stationId; }
        });
        // The test waits on the ids, not the stations, because found[1] is expected to stay null.
        TestServer.await(() -> ids[0] != null && ids[1] != null);
        assertEquals("Pacific Pop Wave", found[0].getName());
        assertEquals("105", found[0].getStationId());
        // The stream URL is expected to end with the station id after /stream/.
        assertTrue(found[0].getUrl().endsWith("/stream/105"));
        assertNull(found[1]);
    }

    @Test
    public void firstDefaultStationWhenNoneStored() {
        AppApplication app = AppApplication.getInstance();
        // With no station stored, the loader is expected to store the first default station, id
        // 101.
        new CurrentStationLoader();
        TestServer.await(() -> app.loadCurrentStation() != null);
        assertEquals("101", app.loadCurrentStation().getStationId());
    }

    @Test
    public void notWorkingReport() {
        // fetchUrl is expected to report the link to the server as st_link; the server's
        // error-report list is polled for it.
        AppApplication.getInstance().fetchUrl("http://example.invalid/stream");
        TestServer.await(() -> !server.errorReports().isEmpty());
        assertEquals("http://example.invalid/stream", server.errorReports().get(0).get("st_link"));
    }

    @Test
    public void anonymousUserRegistration() {
        // Construction alone registers the device, sending its model, version code and country
        // code.
        new DataMessageTracker();
        TestServer.await(() -> !server.anonymousUsers().isEmpty());
        Map<String, String> sent = server.anonymousUsers().get(0);
        assertEquals(AppApplication.getDeviceModel(), sent.get("model"));
        assertEquals(AppApplication.getVersionCode(), sent.get("version_code"));
        assertEquals(AppApplication.getCountryCode(), sent.get("cc"));
    }

    @Test
    public void serverDownGivesOnError() {
        // Port 0 lets the system choose a free port. Stopping the server at once leaves a base URL
        // that nothing listens on.
        RadioApiServer gone = RadioApiServer.start(0);
        gone.stop();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", gone.baseUrl()).commit();
        new GenreRequest("Pop", 1, rec);
        TestServer.await(rec::done);
        assertTrue(rec.failed);
    }

    @Test
    public void httpErrorGivesOnError() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", server.baseUrl() + "missing/").commit();
        new LocaleLogRequest(rec);
        TestServer.await(rec::done);
        assertTrue(rec.failed);
    }

    /** Records what a loader hands to its callback; one class fits every loader's callback. */
    static class Rec implements LocaleLogRequest.LocaleLogCallback, LocaleRetryRequest.LocaleRetryCallback,
            LocationRequest.LocationCallback, DefaultLocationRequest.DefaultLocationCallback,
            CountryPageRequest.CountryCallback, GenreRequest.GenreCallback, LanguageRequest.LanguageCallback,
            NetworkRequest.NetworkCallback, SearchRequest.SearchCallback, LocaleRequest.LocaleCallback,
            CityRequest.CityCallback, LocaleLogRetryRequest.LocaleLogRetryCallback,
            StationIdRequest.StationIdCallback {
        boolean started;
        boolean failed;
        String payload;
        /**
         * Captured in onSuccess only, so it is meaningful only once a payload has arrived.
         */
        boolean onMainThread;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onError() {
            failed = true;
        }

        @Override
        public void onSuccess(String response) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            payload = response;
        }

        /**
         * True on either outcome, so polling stops on a failure too and await then reports it
         * through assertFalse.
         */
        boolean done() {
            return failed || payload != null;
        }

        JSONObject json() throws Exception {
            return new JSONObject(payload);
        }
    }
}
