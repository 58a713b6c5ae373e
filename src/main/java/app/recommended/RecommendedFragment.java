/*
 * Shows radio stations recommended for the user's location in a list that can be tapped, favorited
 * and reported. When the fragment becomes visible with network access, setUserVisibleHint asks for
 * location permission or calls requestLocation. The last known location is reverse-geocoded on a
 * worker thread into city, admin area and country code, and then loadStations runs back on the
 * main thread. loadStations builds a CityRequest whose callbacks switch between the loader, the
 * list and the refresh layout, and parse the JSON reply into Station objects for the adapter. The
 * stations list and the cityRequest field are shared by all these paths.
 */
package app.recommended;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchStationAdapter;

import app.loader.CityRequest;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import playback.PlaybackQueue;

import utils.NetworkUtils;

import app.model.Station;

import base.PlayerHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import location.LocationProvider;
import location.LocationServices;

/**
 * This class handles Recommended Stations screen
 */
public class RecommendedFragment extends Fragment implements View.OnClickListener, SearchStationAdapter.SearchFavoriteListener, SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchMenuListener {
    /**
     * Created in onActivityCreated, so the null checks in onSuccess cover replies that arrive
     * before the fragment's activity exists.
     */
    private SearchStationAdapter adapter;
    private LocationProvider locationProvider;
    private RecyclerView recyclerView;
    /**
     * Raw list read by the row callbacks, the playback queue and the load guards. A successful
     * parse replaces it with a new list instead of changing it in place.
     */
    private List stations;
    private int pageSize = 1000;
    /**
     * Null until loadStations first runs and never set back to null here. The location and
     * permission paths treat a non-null value as "a load has already started" and skip loading.
     */
    private CityRequest cityRequest;
    private ProgressBar loaderProgress;
    /**
     * Filled from the last known location, then only logged and passed to the geocoder. The reply
     * decides which stations appear.
     */
    private double latitude = 0;
    private double longitude = 0;
    private LinearLayout refreshLayout;
    private ImageView emptyMessageIcon;
    private TextView emptyMessageText;
    /**
     * city, adminArea, country and countryCode stay at their initial values until a geocode
     * succeeds, so a load without location passes those values to CityRequest.
     */
    String city;
    String adminArea;
    String country;
    String countryCode = "";
    Geocoder geocoder;
    /**
     * Kept across calls, so a failed geocoder lookup leaves the previous result in place.
     */
    List addresses;

    /**
     * Relies on onCreateView having already set recyclerView and refreshLayout. It creates the
     * empty stations list that the size guards elsewhere read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isAdded()) {
            //set click listener
            refreshLayout.setOnClickListener(this);
            //set recycler view layout manager
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            //initialize stations list
            stations = new ArrayList();

            //create adapter
            adapter = new SearchStationAdapter(stations);
            //set listeners
            adapter.setFavoriteListener(this);
            adapter.setItemClickListener(this);
            adapter.setMenuListener(this);
            //set adapter to recycler view
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null && stations.size() > 0) {
            //first station lookup, result unused
            stations.get(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Also creates locationProvider, which requestLocation needs. Loading starts here only when
     * the network is up, no request exists yet and the fragment reports itself visible. Otherwise
     * it waits for setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewCurrent = inflater.inflate(R.layout.fragment_recommended, container, false);
        //Get All Widget
        recyclerView = viewCurrent.findViewById(R.id.country_recycler_view);
        refreshLayout = viewCurrent.findViewById(R.id.refresh_layout_text_message);

        emptyMessageIcon = viewCurrent.findViewById(R.id.empty_message_iv);
        emptyMessageText = viewCurrent.findViewById(R.id.empty_message_tv);
        recyclerView.setFocusable(true);
        loaderProgress = viewCurrent.findViewById(R.id.loader_search_layout);

        //initialize location provider
        locationProvider = LocationServices.getLocationProvider(getContext());

        //check for network
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The cityRequest guard keeps a second load from starting when setUserVisibleHint or a
            // location callback has already started one.
            if(cityRequest == null){
                if(getUserVisibleHint()){
                    loadStations();
                }
            }
        } else {
            //no network, show refresh button
            refreshLayout.setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
        }

        //widget listener
        refreshLayout.setOnClickListener(this::onClick);

        return viewCurrent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //has options menu
        setHasOptionsMenu(true);
    }

    /**
     * fetch the listener stations from the cityRequest network request
     */
    public void loadStations() {
        //create new instance of the cityRequest
        cityRequest = new CityRequest(city,adminArea,countryCode, new CityRequest.CityCallback() {
            // Only touches views while the fragment is added, so a request that starts after the
            // fragment is detached changes nothing.
            @Override
            public void onStart() {
                if (isAdded()) {
                    if (loaderProgress != null) {
                        //show loader
                        loaderProgress.setVisibility(View.VISIBLE);
                    }
                    //hide recycler view
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.GONE);
                }
            }

            // Any exception while updating views, such as getString on a detached fragment, is
            // swallowed, so an error reply never crashes the screen.
            @Override
            public void onError() {
                try {
                    //hide loader
                    if (loaderProgress != null) {
                        loaderProgress.setVisibility(View.GONE);
                    }
                    //hide recycler view
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.GONE);
                    //show empty message
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } catch (Exception e) {
                }
            }

            // The list is made visible first, and every branch below then decides whether it stays
            // visible. A branch that changes nothing leaves the previous rows showing.
            @Override
            public void onSuccess(String response) {
                //hide loader
                if (loaderProgress != null) {
                    loaderProgress.setVisibility(View.GONE);
                }
                //show recycler view
                if (recyclerView != null)
                    recyclerView.setVisibility(View.VISIBLE);

                // TextUtils.isEmpty already treats null and zero length as empty. When the network
                // is up the refresh layout gets the refresh icon and no-data text. When offline it
                // is shown without changing its icon or text.
                if (TextUtils.isEmpty(response) || (response.length() == 0)) {
                    //hide recycler view
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        recyclerView.setVisibility(View.GONE);
                        //show empty message
                    } else {
                        //hide recycler view
                        recyclerView.setVisibility(View.GONE);
                        //show refresh layout without the empty message
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                    return;
                }

                // getInt and getString throw JSONException when "success" or "message" is missing
                // or of the wrong type. That jumps to the catch below and shows the no-data
                // message.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //get success
                    int success = jsonObject.getInt("success");
                    //get message
                    String message = jsonObject.getString("message");

                    // Only 0 and 1 are handled. Any other value, such as 2, falls through the
                    // switch and leaves the list visible with its old rows.
                    switch (success) {
                        case 0:
                            //hide recycler view
                            recyclerView.setVisibility(View.GONE);
                            //show empty message
                            refreshLayout.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            // A reply with success 1 but no "data" key, or an empty data array,
                            // returns early and keeps the list visible with the previous rows.
                            if (!jsonObject.has("data")) {
                                return;
                            }
                            // "data" may be an array of station objects or a plain string. Any
                            // other type leaves the views as they are.
                            if (jsonObject.get("data") instanceof JSONArray) {
                                //get data array
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() <= 0) {
                                    return;
                                }

                                //initialize stations list; it replaces stations only once
                                //every entry is parsed
                                List parsed = new ArrayList();

                                //parse json array contents
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    //get array item
                                    JSONObject stationObject = jsonArray.getJSONObject(i);

                                    //create new station object
                                    Station station = new Station();

                                    //set station fields
                                    station.setId(stationObject.getString("st_id"));
                                    // Each of these keys must be present. A missing key throws
                                    // JSONException, which skips replaceItems, so the adapter
                                    // and stations keep the old rows.
                                    station.setName(stationObject.getString("name"));
                                    station.setImage(stationObject.getString("image"));
                                    station.setGenre(stationObject.getString("genre"));
                                    station.setRegion(stationObject.getString("region"));
                                    station.setLink(stationObject.getString("st_link"));
                                    station.setCountryName(stationObject.getString("country_name"));

                                    //add station to the list
                                    parsed.add(station);
                                }
                                // Swapped in only after the whole array parsed, so stations and
                                // the adapter never hold a half-filled list.
                                stations = parsed;
                                //show recycler view
                                recyclerView.setVisibility(View.VISIBLE);
                                //check for null
                                if ((stations != null) && (stations.size() > 0)) {
                                    onStationsReady();
                                }
                                //send data to the adapter
                                if (adapter != null) {
                                    adapter.replaceItems(stations);
                                }
                                //show recycler view
                                recyclerView.setVisibility(View.VISIBLE);
                                //hide empty message
                                refreshLayout.setVisibility(View.GONE);

                                // On the first successful load with no current station, row 0
                                // becomes current and, if the player is connected, playback
                                // starts. For a three-station reply, the station at index 0 is
                                // chosen.
                                if (AppApplication.getInstance().getCurrentStation() == null) {
                                    if (stations.get(0) instanceof Station) {
                                        Station firstStation = (Station) stations.get(0);
                                        AppApplication.getInstance().setCurrentStation(firstStation);

                                        try {
                                            // The cast to PlayerHost throws if the host activity
                                            // does not implement it. The catch below prints the
                                            // stack trace and leaves the current station set
                                            // without playing.
                                            if (((PlayerHost) getActivity()).isPlayerConnected()) {
                                                //get transport controls
                                                MediaControllerCompat controls = MediaControllerCompat.getMediaController(getActivity());
                                                //tell the player
                                                controls.getTransportControls().play();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } else if (jsonObject.get("data") instanceof String) {
                                // An empty string hides the list and shows the refresh layout. A
                                // non-empty string changes nothing.
                                if ((jsonObject.getString("data").length() == 0)) {
                                    //hide recycler view
                                    recyclerView.setVisibility(View.GONE);
                                    //show empty message
                                    refreshLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                    }

                } catch (JSONException e) {
                    // Hides nothing else, so the list stays visible behind the refresh layout with
                    // whatever rows it held.
                    e.printStackTrace();
                    //show empty message
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                }
            }
        });
    }

    /**
     * requests the location and 'request location' is the method needed to run to request for location updates.
     */
    public void requestLocation() {
        try {
            // Any exception while asking for the last location falls back to loading without
            // location, but only if no request exists yet and the list is empty.
            // The geocoder lookup in onLocationReceived can wait on the network, so it runs on a
            // worker thread.
            locationProvider.getLastLocation().addOnSuccessListener(getActivity(), location -> new Thread(() -> onLocationReceived((Location) location)).start());
        } catch (Exception e) {
            try {
                // Loads without location only when nothing has started a request and no rows
                // exist. Any failure here is printed and does not propagate.
                if (cityRequest == null && stations.size() == 0) {
                    loadStations();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * sequel to the location request, the location data received is then loaded to the variable for use.
     * Runs on a worker thread; the load goes back to the main thread.
     *
     * @param location location data
     */
    private void onLocationReceived(Location location) {
        // A null location skips geocoding, but the load below is still posted, so stations load
        // with whatever location fields are already set.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            Log.e("DataRadio", "" + latitude);
            // Built with the application context and the device locale, so place names come back
            // in the user's language.
            geocoder = new Geocoder(AppApplication.getInstance(), Locale.getDefault());

            // getFromLocation asks for at most one match. An IOException leaves addresses
            // unchanged, which is null on the first call.
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
            }
            // Any of the four fields may be null if the matched Address lacks that part.
            if (null != addresses && !addresses.isEmpty()) {
                city = ((Address) addresses.get(0)).getLocality();
                adminArea = ((Address) addresses.get(0)).getAdminArea();
                country = ((Address) addresses.get(0)).getCountryName();
                countryCode = ((Address) addresses.get(0)).getCountryCode();
            }
        }

        //check for null
        new Handler(Looper.getMainLooper()).post(() -> {
            // Runs on the main looper, so this guard and loadStations run on the same thread as
            // the view callbacks and the other load paths.
            if (cityRequest == null) {
                if (stations.size() == 0) {
                    //load stations
                    loadStations();
                }
            }
        });
    }

    /**
     * Acts only when the network is up, the fragment is becoming visible and it is added. Any
     * exception, such as a null context, is printed and ignored.
     */
    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);

        try {
            if (NetworkUtils.isNetworkAvailable(getActivity()) && visibility && isAdded()) {
                // Permission is requested only when neither fine nor coarse location is granted.
                // If either is granted, location is requested directly.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // Request code 101 must match the case in onRequestPermissionsResult, or the
                    // reply is ignored.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 101);

                } else {

                    //request user location
                    requestLocation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored.
        switch (requestCode) {
            case 101:
                // Only grantResults[0] is checked, which is the result for coarse location because
                // it is first in the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //request user location
                    requestLocation();
                } else {
                    //check for null
                    if (isAdded() && cityRequest == null) {
                        // When permission is denied, stations still load, but without location
                        // fields. This happens only if the fragment is added, no request exists
                        // and the list is empty.
                        if (stations.size() == 0) {
                            //load stations
                            loadStations();
                        }
                    }
                }
                break;
        }
    }

    /**
     * when station is ready
     */
    private void onStationsReady() {
    }

    /**
     * The refresh layout is the only view handled. It is registered both here and in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_layout_text_message:
                //check for detachment
                if (!isAdded()) {
                    return;
                }
                // A tap while offline does nothing, and the refresh layout stays visible.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    //hide refresh layout
                    refreshLayout.setVisibility(View.GONE);
                    //show recycler view
                    recyclerView.setVisibility(View.VISIBLE);

                    if (isAdded()) {
                        // A retry loads only when the list is empty. With rows already present,
                        // the tap just shows the list again. This path does not check cityRequest,
                        // so it can create a new request.
                        if ((stations == null) || (stations.size() == 0)) {
                            loadStations();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a popup on the row's menu button. Every exception while building or showing it is
     * printed and ignored.
     */
    @Override
    public void onSearchMenuClicked(View view, int position, Object item) {
        try {
            //create popup menu
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            //inflate menu
            popupMenu.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());

            // setForceShowIcon exists only from API 29 (Q), so older devices show the menu without
            // icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupMenu.setForceShowIcon(true);
            }

            //add menu item click listener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        // The position is bounds-checked against stations, but the action uses the
                        // adapter's item, not stations.get(position).
                        if (position != RecyclerView.NO_POSITION) {
                            if (stations.size() > position) {
                                if (item instanceof Station) {
                                    Station station = (Station) item;
                                    if (station != null) {
                                        // The not-working item sends a request to the station's
                                        // URL and shows a toast. Any other menu item shares the
                                        // station. The listener always returns true, so the click
                                        // is consumed.
                                        if (menuItem.getItemId() == R.id.not_working) {
                                            //report station as not working
                                            AppApplication.getInstance().fetchUrl(station.getUrl());
                                            Toast.makeText(getContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                AppApplication.getInstance().shareStation(station);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            //show popup menu
            popupMenu.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchStationClicked(View view, int position, Object item) {
        // A row tap starts playback. The station is taken from stations by
        // position rather than from item, so an out-of-range position throws and is caught below.
        if (position != RecyclerView.NO_POSITION) {
            try {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    if (stations.get(position) instanceof Station) {
                        Station station = (Station) stations.get(position);
                            try {
                                // Nothing happens when the player is not connected. A
                                // ClassCastException from the PlayerHost cast is caught and
                                // printed.
                                if (((PlayerHost) getActivity()).isPlayerConnected()) {
                                    // The queue receives the whole list and the tapped index. For
                                    // example, tapping the third row stores position 2, so the
                                    // player can move to neighboring stations.
                                    AppApplication.getInstance().setCurrentStation(station);
                                    //update the queue
                                    PlaybackQueue.getInstance().setStations(stations);
                                    PlaybackQueue.getInstance().setPosition(position);
                                    AppApplication.getInstance().getAnalyticsTracker().setSource("Recommended");
                                    //get transport controls
                                    MediaControllerCompat controls = MediaControllerCompat.getMediaController(getActivity());
                                    //tell the player
                                    controls.getTransportControls().play();
                                    AppApplication.getInstance().maybeShowAd(getActivity(),"j3se05o");
                                    // The player screen opens only after play() has been sent and
                                    // the ad check has run.
                                    startActivity(new Intent(getActivity() , PlayerActivity.class));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                } else {
                    //no network
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A heart tap toggles the favorite state of the tapped station. The
     * adapter is refreshed even if the favorite calls throw.
     */
    @Override
    public void onSearchFavoriteClicked(View view, int position, Object item) {
        try {
            if(position != RecyclerView.NO_POSITION){
                // Bounds-checked like the menu handler, but acts on the adapter's item. An item
                // that is not a Station skips both the toggle and the refresh.
                if(stations.size() > position){
                    if(item instanceof Station){
                        Station station = (Station) item;

                        if(station != null){
                            //toggle favorite
                            try {
                                // The current favorite state picks the action: a favorite is
                                // removed, anything else is added.
                                if (AppApplication.getInstance().isStationFavorite(station)) {
                                    AppApplication.getInstance().removeFavorite(station);
                                } else {
                                    AppApplication.getInstance().addToFavorites(station);
                                }
                            } catch (Exception e) {

                            }
                        }
                        //notify adapter
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
