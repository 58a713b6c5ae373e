/*
 * Shows the stations of the host activity's country, fetched as JSON pages through
 * CountryPageRequest, parsed into Station objects and shown by SearchStationAdapter. onCreate
 * builds the adapter and its list. onCreateView finds the views, starts the first-page load when
 * online and adds the "All" tab. onActivityCreated then wires the toolbar, the adapter callbacks,
 * the search box and a scroll listener that asks for later pages. The fields currentPage,
 * totalPages, hasMorePages and pageLoading are shared by first-page loads, next-page loads and tab
 * changes. Typing filters only the loaded list, and tapping a station hands that list to
 * PlaybackQueue and starts playback.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import adapters.SearchStationAdapter;

import base.PlayerHost;
import app.loader.CountryPageRequest;
import app.model.Station;
import playback.PlaybackQueue;
import utils.NetworkUtils;
import app.storage.StationCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one country's stations page by page from CountryPageRequest, with a tab row for states,
 * local text filtering of the loaded list, and the click, menu and search callbacks of
 * SearchStationAdapter. The host activity must be a CountryStationsActivity, because every load
 * casts getActivity() to it.
 */
public class CountryStationsFragment extends Fragment implements SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchFavoriteListener, SearchStationAdapter.SearchMenuListener, View.OnClickListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {

    /**
     * Inflated layout, kept so that setupTabs, which runs after the inflate in onCreateView, can
     * look up the tab row.
     */
    private View rootView;
    /**
     * Handed to the host activity's setupToolbar in onActivityCreated.
     */
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private SearchStationAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Raw list of Station objects behind the adapter. A successful first page assigns a new list
     * here and passes it to replaceItems. Next pages append to this list and pass it again, and
     * playStation gives it to PlaybackQueue.
     */
    private List stations;
    private EditText searchEditText;
    private ImageView emptyMessageImage;
    private TextView emptyMessageText;
    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;
    /**
     * Null becomes "" before any request. After a tab is selected it holds that tab's text,
     * including "All".
     */
    public String selectedState;
    /**
     * The "state_data" array from the last first-page reply that had one.
     */
    private JSONArray stateData;
    private TabLayout tabLayout;
    /**
     * Each load overwrites this with its new request object.
     */
    private CountryPageRequest stationLoader;

    /**
     * Starts at 1. The scroll listener raises it before loadNextPage, a failed next page lowers it
     * again, and a first-page reply or a successful next page sets it to the server's
     * "curentpage".
     */
    private int currentPage = 1;
    /**
     * Set only from a first-page reply. It is used right away to derive hasMorePages.
     */
    private int totalPages = 1;
    /**
     * Tells onTouch whether the close icon is drawn. onTextChanged and onFocusChange set it
     * whenever they change the icons.
     */
    private boolean hasSearchText = false;
    /**
     * Retry panel. Clicking it reloads page 1 through onClick when the device is online.
     */
    private LinearLayout refreshLayout;
    /**
     * Only a first-page reply can set this true. A next page with an empty "data" array, or with a
     * success code other than 1, turns it off.
     */
    private boolean hasMorePages = false;
    /**
     * True while a next-page request runs, so further scroll events at the bottom wait for it.
     */
    private boolean pageLoading = false;
    /**
     * The not-found observer registered by the last keystroke; it is replaced, not added to, on
     * the next one.
     */
    private RecyclerView.AdapterDataObserver notFoundObserver;
    /**
     * Shown by notFoundObserver when the filtered adapter holds no rows. Clicking it opens
     * SearchStationActivity with the typed text.
     */
    private LinearLayout notFoundLayout;


    /**
     * Runs after onCreateView, so every view field used here is already set. It wires the list,
     * the search box listeners and paging.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns early while isAdded() is false, before any view is touched.
        if (!isAdded())
            return;

        ((CountryStationsActivity) getActivity()).setupToolbar(toolbar);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        adapter.setFavoriteListener(this);
        adapter.setMenuListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);
        searchEditText.setOnTouchListener(this);
        // Starts with only the search icon, the same drawables onTextChanged sets for empty text.
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
        searchEditText.setCompoundDrawablePadding(20);

        // Paging reacts to scroll state changes, not to onScrolled. It runs only while the search
        // box is empty, the list cannot scroll further down, a later page exists and no page
        // request is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchEditText.getText().toString().isEmpty()) {
                    if (!recyclerView.canScrollVertically(1) && hasMorePages && !pageLoading) {
                        // The page number is raised before the request, so loadNextPage asks for
                        // the page after the last one loaded. For example, after page 2 it
                        // requests page 3.
                        currentPage++;
                        if (((CountryStationsActivity) getActivity()).getCountry() != null) {
                            loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The adapter and list are created once here. With setRetainInstance(true) they outlive view
     * recreation, while onCreateView builds new views around them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);

            stations = new ArrayList();
            adapter = new SearchStationAdapter(stations);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(getActivity(), MainActivity.class));
            ActivityCompat.finishAfterTransition(getActivity());
        }
    }

    /**
     * Inflates the layout and finds the views. It starts the first load when online and a country
     * is set, or else shows the retry panel, and then builds the tab row.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stations, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        recyclerView = rootView.findViewById(R.id.stations_recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_text_message);
        emptyMessageImage = rootView.findViewById(R.id.empty_message_iv);
        searchEditText = rootView.findViewById(R.id.country_stations_edit_text);
        emptyMessageText = rootView.findViewById(R.id.empty_message_tv);
        loadMoreLayout = rootView.findViewById(R.id.id_load_more_lyt);
        progressBar = rootView.findViewById(R.id.loader_search_layout);
        notFoundLayout = rootView.findViewById(R.id.not_found_message);
        // Forwards to onClick, which decides what to do by view id.
        notFoundLayout.setOnClickListener(v -> onClick(v));
        refreshLayout.setOnClickListener(this);

        if (NetworkUtils.isConnected(getActivity())) {
            if (((CountryStationsActivity) getActivity()).getCountry() != null) {
                loadStations();
            }
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Setup Tabs
        setupTabs();

        return rootView;
    }

    // Called after the first page of stations has been loaded
    private void onStationsReady() {

    }

    /**
     * Loads the first page and replaces the whole list with the result. The list is hidden while
     * the request runs, and a progress bar shows.
     */
    private void loadStations() {
        // The request always gets a state string, never null.
        if (selectedState == null) {
            selectedState = "";
        }
        final String countryCode = ((CountryStationsActivity) getActivity()).getCountry().getCode();
        // A first-page request, always page 1, whatever currentPage holds.
        stationLoader = new CountryPageRequest(countryCode, 1, selectedState, new CountryPageRequest.CountryCallback() {
            @Override
            public void onStart() {
                // The UI is changed only while the fragment is attached to its activity.
                if (isAdded()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                // A failed request hides both the list and the spinner and shows the retry panel
                // with the refresh icon and the no-data text. Any exception here is only printed.
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // A null or empty reply goes to the else branch at the end.
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The paging fields are set before success is checked, so a reply with
                        // another code still updates them. For example, curentpage 1 and
                        // totalpages 3 make hasMorePages true, while curentpage 2 and totalpages 2
                        // make it false.
                        int success = jsonObject.getInt("success");
                        currentPage = jsonObject.getInt("curentpage");
                        totalPages = jsonObject.getInt("totalpages");
                        if (totalPages > currentPage) {
                            hasMorePages = true;
                        } else {
                            hasMorePages = false;
                        }
                        // With any other code the current list and panels stay as they are.
                        if (success == 1) {
                            // Every state name becomes an extra tab after "All". Selecting one
                            // reloads with that name as the filter. The tabs are added once; a
                            // later first-page reply (tab change or retry) leaves the row as it is.
                            if (jsonObject.has("state_data")) {
                                stateData = jsonObject.getJSONArray("state_data");
                                // A tab count of 1 means only "All" exists, which is how the state
                                // tabs get added just once.
                                if (stateData.length() > 0 && tabLayout.getTabCount() == 1) {
                                    tabLayout.setVisibility(View.VISIBLE);

                                    for (int i = 0; i < stateData.length(); i++) {
                                        JSONObject stateObject = stateData.getJSONObject(i);
                                        String stateName = stateObject.getString("name");
                                        tabLayout.addTab(tabLayout.newTab().setText(stateName));
                                    }
                                }
                            }
                            if (jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty "data" array changes nothing. After a tab change, which
                                // cleared the adapter, the list therefore stays empty.
                                if (jsonArray.length() > 0) {
                                    // Starts a fresh list for page 1, which drops any pages
                                    // appended before.
                                    stations = new ArrayList();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject stationObject = jsonArray.getJSONObject(i);
                                        Station station = new Station();
                                        // getString throws JSONException when a key is missing, so
                                        // one incomplete station sends the whole reply to the
                                        // catch block.
                                        station.setStationId(stationObject.getString("st_id"));
                                        station.setName(stationObject.getString("name"));
                                        station.setImage(stationObject.getString("image"));
                                        station.setGenre(stationObject.getString("genre"));
                                        station.setRegion(stationObject.getString("region"));
                                        station.setStreamLink(stationObject.getString("st_link"));
                                        station.setCountryName(stationObject.getString("country_name"));

                                        stations.add(station);
                                    }

                                    if (stations != null && stations.size() > 0) {
                                        tabLayout.setVisibility(View.VISIBLE);
                                        onStationsReady();
                                    }
                                    // The cache is replaced with page 1 here, while loadNextPage
                                    // appends to it.
                                    StationCache.getInstance().setStations(stations);

                                    if (adapter != null) {
                                        adapter.replaceItems(stations);
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure shows the retry panel. The list keeps the visibility set
                        // above.
                        e.printStackTrace();
                        try {
                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                            emptyMessageText.setText(getString(R.string.no_data));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // For an empty reply, online shows the retry panel with the refresh icon and
                    // no-data text. Offline shows the panel with whatever image and text it
                    // already had.
                    if (NetworkUtils.isConnected(getActivity())) {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Requests currentPage, already raised by the scroll listener, and appends its stations to the
     * loaded list. pageLoading stays true until onError or onSuccess clears it.
     */
    private void loadNextPage() {
        final String countryCode = ((CountryStationsActivity) getActivity()).getCountry().getCode();
        if (selectedState == null) {
            selectedState = "";
        }
        pageLoading = true;
        stationLoader = new CountryPageRequest(countryCode, currentPage, selectedState, new CountryPageRequest.CountryCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    // A footer shows while the page loads, and the rest of the list stays visible.
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                // The failed page is asked for again on the next scroll to the bottom.
                currentPage--;
                pageLoading = false;
                try {
                    loadMoreLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(String response) {
                // The footer is hidden and pageLoading cleared before parsing. A bad reply
                // therefore still lets the next scroll to the bottom try again.
                loadMoreLayout.setVisibility(View.GONE);
                pageLoading = false;
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            // currentPage is updated only when success is 1. A page with
                            // another code, or an unparsable one, leaves the number the scroll
                            // listener set.
                            currentPage = jsonObject.getInt("curentpage");

                            if (jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    // This local list shadows the field, which is reached through
                                    // CountryStationsFragment.this below.
                                    List stations = new ArrayList();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject stationObject = jsonArray.getJSONObject(i);
                                        Station station = new Station();
                                        station.setStationId(stationObject.getString("st_id"));
                                        station.setName(stationObject.getString("name"));
                                        station.setImage(stationObject.getString("image"));
                                        station.setGenre(stationObject.getString("genre"));
                                        station.setRegion(stationObject.getString("region"));
                                        station.setStreamLink(stationObject.getString("st_link"));
                                        station.setCountryName(stationObject.getString("country_name"));

                                        stations.add(station);
                                    }
                                    // Adds this page to the cache that the first page filled.
                                    StationCache.getInstance().addStations(stations);

                                    CountryStationsFragment.this.stations.addAll(stations);

                                    if (adapter != null) {
                                        // The adapter gets the whole grown list, not only the new
                                        // page.
                                        adapter.replaceItems(CountryStationsFragment.this.stations);
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                } else {
                                    // An empty page ends paging until the next first-page reply.
                                    hasMorePages = false;
                                }
                            }
                        } else {
                            hasMorePages = false;
                        }
                    } catch (JSONException e) {
                        // On a parse failure currentPage keeps its raised value and hasMorePages
                        // stays as it was. If page 3 fails this way, the next scroll asks for page
                        // 4.
                        e.printStackTrace();
                    }

                } else {
                    // An empty reply hides the whole list, including pages already loaded, and
                    // shows the retry panel, which reloads from page 1.
                    if (NetworkUtils.isConnected(getActivity())) {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text. If no view has focus,
     * the call throws and the exception is only printed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after rootView is inflated. It adds the fixed "All" tab and the selection handler.
     */
    private void setupTabs() {
        tabLayout = rootView.findViewById(R.id.country_stations_tab_layout);
        // loadStations adds state tabs only while this is the sole tab.
        tabLayout.addTab(tabLayout.newTab().setText("All"));

        // The listener is added after the "All" tab is added and selected, so that first selection
        // starts no load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    hideKeyboard(getActivity());
                    // The tab text becomes the state filter for loadStations. Choosing "All" sends
                    // the text "All".
                    selectedState = tab.getText().toString();
                    // Clearing the box runs onTextChanged, which resets the icons and the adapter
                    // filter before the reload.
                    searchEditText.setText("");

                    if (NetworkUtils.isConnected(getActivity())) {
                        // Resets paging to page 1 and empties the adapter while the new state's
                        // first page loads.
                        currentPage = 1;
                        if (adapter != null) {
                            adapter.replaceItems(new ArrayList<>());
                        }
                        notFoundLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        loadStations();
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The host activity must be a PlayerHost. When its player is not ready, nothing happens.
     * Offline, only a toast shows.
     */
    private void playStation(Station station, int pos) {
        try {


            if (NetworkUtils.isConnected(getActivity())) {
                if (((PlayerHost) getActivity()).isPlayerReady()) {
                    AppApplication.getInstance().setCurrentStation(station);
                    // The queue gets the field list and the station's place in it, so moving
                    // through the queue follows the list as loaded, also while a filter is on.
                    PlaybackQueue.getInstance().setStations(stations);
                    PlaybackQueue.getInstance().setPosition(stations.indexOf(station));
                    // Logs the country path, for example "Country/" followed by the station's
                    // country name.
                    AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("Country/" + station.getCountryName());
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                    AppApplication.getInstance().maybeShowAd(getActivity(), "j3se05o");
                    // Playback is started through the media controller before the player screen
                    // opens.
                    startActivity(new Intent(getActivity(), PlayerActivity.class));
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Toggles the station's favorite state. The position is only bounds-checked against the full
     * loaded list, and the station itself comes from obj.
     */
    @Override
    public void onSearchFavoriteClicked(View view, final int position, final Object obj) {
        try {
            if (position != -1 && stations.size() > position) {
                if (obj != null && obj instanceof Station) {
                    Station station = (Station) obj;

                    if (station != null) {

                        try {
                            // Favorite/Unfavorite
                            if (AppApplication.getInstance().isStationFavorite(station)) {
                                AppApplication.getInstance().removeFavorite(station);
                            } else {
                                AppApplication.getInstance().addToFavorites(station);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws every row so the favorite mark updates. This also fires
                        // notFoundObserver's onChanged.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the retry panel and the not-found panel. Each does nothing once the fragment is
     * detached.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded()) {
                return;
            }
            // When offline, the retry tap does nothing and the panel stays.
            if (NetworkUtils.isConnected(getActivity())) {
                refreshLayout.setVisibility(View.GONE);
                if (isAdded()) {
                    loadStations();
                }
            }
        }
        if (view.getId() == R.id.not_found_message) {
            if (!isAdded()) {
                return;
            }
            if (NetworkUtils.isConnected(getActivity())) {
                if (isAdded()) {
                    String searchKey = searchEditText.getText().toString();
                    Intent intent = new Intent(getActivity(), SearchStationActivity.class);
                    // SearchStationActivity gets the current box text under "search_key".
                    intent.putExtra("search_key", searchKey);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Plays the tapped station after the same position and type checks used for favorites.
     */
    @Override
    public void onSearchStationClicked(View view, final int position, final Object obj) {
        try {
            if (position != -1 && stations.size() > position) {
                if (obj != null && obj instanceof Station) {
                    Station station = (Station) obj;

                    if (obj != null && station != null) {
                        // Play track
                        playStation(station, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a popup menu for the station's row. Each item's action runs only if the position and
     * type checks pass at click time.
     */
    @Override
    public void onSearchMenuClicked(View view, final int position, final Object obj) {
        try {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());

            // setForceShowIcon exists only from API 29 (Q), so icons show only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                popupMenu.setForceShowIcon(true);

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        if (position != -1 && stations.size() > position) {
                            if (obj != null && obj instanceof Station) {
                                Station station = (Station) obj;

                                if (station != null) {
                                    int id = item.getItemId();
                                    // The "not working" item shows a toast and passes the
                                    // station's getUrl value to fetchUrl. Every other item shares
                                    // the station.
                                    if (id == R.id.not_working) {
                                        Toast.makeText(getContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
                                        AppApplication.getInstance().fetchUrl(station.getUrl());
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true marks each click as handled.
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Updates the icons and hasSearchText, then filters the adapter with the new text and installs
     * a fresh not-found observer.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = false;
        }
        if (adapter != null) {
            adapter.getFilter().filter(s);
            try {
                // Removing the previous observer keeps at most one registered, instead of one per
                // keystroke.
                if (notFoundObserver != null) {
                    adapter.unregisterAdapterDataObserver(notFoundObserver);
                }
                adapter.registerAdapterDataObserver(notFoundObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // Reacts only to onChanged, so the panel follows full-data-set
                        // notifications from the adapter.
                        if (adapter.getItemCount() == 0) {
                            notFoundLayout.setVisibility(View.VISIBLE);
                        } else {
                            notFoundLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the text returns the list to its top.
            if (s.length() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When a touch ends on the close icon while the box holds text, the box is cleared and
        // loses focus, and the keyboard is hidden; elsewhere it only moves the cursor. Returning
        // false lets the EditText still handle the event.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable starts at the width minus the total right padding. With a width
            // of 600 and a total right padding of 80, touches at x of 520 or more count as hits.
            if (hasSearchText && motionEvent.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                hideKeyboard(getActivity());
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    /**
     * Only the search box is handled. Any other view id is ignored.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.country_stations_edit_text) {
            try {
                // All three branches set the search icon; only the one for non-blank text adds the
                // close icon and sets hasSearchText. Here text made only of spaces counts as empty,
                // but onTextChanged counts any character.
                if (hasFocus && searchEditText.getText().toString().trim().length() == 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    hasSearchText = false;
                } else if (searchEditText.getText().toString().trim().length() > 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    hasSearchText = true;
                } else {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    hasSearchText = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    /**
     * Clears the search box's focus on every resume. If the box had focus, this runs
     * onFocusChange, which shows the close icon when the text is not blank.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (searchEditText != null) {
                searchEditText.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (adapter != null && stations.size() > 0) {
            stations.get(0);
        }
    }
}
