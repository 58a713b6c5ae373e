/*
 * Shows the radio stations for the language chosen in the host activity, fetched page by page
 * through LanguageRequest and listed in a filterable SearchStationAdapter. loadStations fetches
 * page 1 and replaces the list, while scrolling to the bottom of the unfiltered list calls
 * loadMoreStations to append the next page; both parse the JSON reply into Station objects and
 * mirror the list into StationCache. The stations list, currentPage, totalPages, hasMorePages and
 * pageLoading are shared by these paths and by the click handlers. onCreate builds the list and
 * adapter, onCreateView finds the views and starts the first load, and onActivityCreated binds the
 * adapter and listeners. Typing filters the rows, and a tap plays a station through PlaybackQueue
 * and opens the player screen.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.app.Activity;
import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.LanguageRequest;

import adapters.SearchStationAdapter;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import playback.PlaybackQueue;

import utils.NetworkUtils;
import app.storage.StationCache;

import models.Language;
import app.model.Station;

import base.PlayerHost;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for adapter rows, for the refresh and not-found views, and for the
 * search field's text, touch and focus events, so all these paths read and write the same fields
 * below.
 */
public class LanguageStationsFragment extends Fragment implements SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchFavoriteListener, View.OnClickListener, SearchStationAdapter.SearchMenuListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {
    private RecyclerView stationsRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The full, unfiltered list of loaded stations; loadStations replaces it and loadMoreStations
     * appends to it. The click handlers bound their position checks by its size, and playStation
     * hands it to the playback queue.
     */
    private List stations;

    /**
     * Page number of the last page fetched; it starts at 1 because loadStations always asks for
     * page 1.
     */
    private int currentPage = 1;

    private Toolbar toolbar;
    private LinearLayout refreshLayout;
    private LinearLayout notFoundLayout;
    private Language selectedLanguage;
    private LanguageRequest request;
    private TextView emptyMessageText;
    private ImageView emptyMessageIcon;

    private LinearLayout loadMoreLayout;
    private EditText searchEditText;
    private ProgressBar searchLoader;
    private SearchStationAdapter adapter;
    /**
     * True while the search field holds text; onTouch treats a tap on the field's right edge as a
     * clear request only while it is set.
     */
    private boolean searchActive = false;

    /**
     * Set from the first page's reply together with hasMorePages: with totalpages 4 and curentpage
     * 1, hasMorePages becomes true, and with 1 and 1 it becomes false.
     */
    private int totalPages = 1;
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
     * Runs after onCreateView, so the views found there exist. It attaches a layout manager and
     * the adapter built in onCreate, makes this fragment the adapter's row listener, and sets up
     * paging and the search field.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            ((LanguageStationsActivity) getActivity()).setupToolbar(toolbar);
            layoutManager = new LinearLayoutManager(getActivity());
            stationsRecyclerView.setLayoutManager(layoutManager);
            stationsRecyclerView.setAdapter(adapter);

            adapter.setItemClickListener(LanguageStationsFragment.this);
            adapter.setFavoriteListener(LanguageStationsFragment.this);
            adapter.setMenuListener(LanguageStationsFragment.this);

            stationsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canScrollVertically(1) is false when the list cannot move further down, that
                    // is, when its last row is fully shown. The check runs only when the scroll
                    // state changes, not on every scrolled pixel.
                    boolean isBottomReached = !recyclerView.canScrollVertically(1);

                    // Load the next page once the unfiltered list is scrolled to the bottom
                    if (searchEditText.getText().toString().isEmpty() && isBottomReached) {
                        // pageLoading stops a second request while one is in flight, and
                        // hasMorePages stops requests past the last page.
                        if (hasMorePages && !pageLoading) {
                            // loadMoreStations dereferences getLanguage(), so it is skipped when
                            // no language is set.
                            if (((LanguageStationsActivity) getActivity()).getLanguage() != null) {
                                // The page number is raised before the request is sent, then
                                // overwritten by the server's value on success or lowered again
                                // on failure.
                                currentPage++;
                                loadMoreStations();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });

            // The fragment is text, focus and touch listener at once; together the three handlers
            // keep the close icon and searchActive in step with the text.
            searchEditText.addTextChangedListener(LanguageStationsFragment.this);
            searchEditText.setOnFocusChangeListener(LanguageStationsFragment.this);
            searchEditText.setOnTouchListener(LanguageStationsFragment.this);
            // Starts with only the magnifier on the left; the close icon is added on the right
            // once text is typed.
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
        }

    }

    /**
     * Finds the views, then fetches page 1 if the network is up and the host activity has a
     * language. Without network it shows the refresh view in place of the list; with no language,
     * nothing is loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);

        stationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.stations_recycler_view);
        refreshLayout = (LinearLayout) rootView.findViewById(R.id.refresh_layout_text_message);
        emptyMessageIcon = (ImageView) rootView.findViewById(R.id.empty_message_iv);
        emptyMessageText = (TextView) rootView.findViewById(R.id.empty_message_tv);
        searchLoader = rootView.findViewById(R.id.loader_search_layout);
        loadMoreLayout = rootView.findViewById(R.id.id_load_more_lyt);
        searchEditText = (EditText) rootView.findViewById(R.id.country_stations_edit_text);
        notFoundLayout = (LinearLayout) rootView.findViewById(R.id.not_found_message);
        // The not-found view and the refresh view share onClick, which tells them apart by view
        // id.
        notFoundLayout.setOnClickListener(this::onClick);


        refreshLayout.setOnClickListener(LanguageStationsFragment.this);

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // The host is cast to LanguageStationsActivity, so any other host activity ends in a
            // ClassCastException here.
            LanguageStationsActivity languageStationsActivity = (LanguageStationsActivity) getActivity();
            if (languageStationsActivity.getLanguage() != null) {

                selectedLanguage = languageStationsActivity.getLanguage();
                loadStations();
            }
        } else {
            // Without network no request is made; a tap on the refresh view retries once a
            // connection exists.
            refreshLayout.setVisibility(View.VISIBLE);
            stationsRecyclerView.setVisibility(View.GONE);
        }

        return rootView;

    }

    /**
     * Requests page currentPage, already raised by the scroll listener, for the host's language.
     * pageLoading is set before the request and cleared in both onError and onSuccess, so the next
     * bottom scroll can start another load.
     */
    private void loadMoreStations() {
        LanguageStationsActivity languageStationsActivity = (LanguageStationsActivity) getActivity();
        String languageName = languageStationsActivity.getLanguage().getLangName();
        pageLoading = true;
        request = new LanguageRequest(languageName, currentPage, new LanguageRequest.LanguageCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                loadMoreLayout.setVisibility(View.GONE);
                // Undoes the scroll listener's increment so the same page is asked for next time:
                // with currentPage raised from 2 to 3, a failure puts it back to 2.
                currentPage--;
                pageLoading = false;
            }

            @Override
            public void onSuccess(String result) {
                loadMoreLayout.setVisibility(View.GONE);
                pageLoading = false;
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int success = response.getInt("success");
                        if (success == 1) {
                            // The reply's page number replaces the locally raised one, so the next
                            // increment starts from what the reply reports.
                            currentPage = response.getInt("curentpage");


                            if (response.has("data")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray.length() > 0) {
                                    List<Station> stations = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject stationObject = dataArray.getJSONObject(i);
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

                                    // New stations are appended to both the cache and the field,
                                    // and the adapter receives the whole grown list, not just the
                                    // new page.
                                    StationCache.getInstance().addStations(stations);
                                    LanguageStationsFragment.this.stations.addAll(stations);
                                    if (adapter != null) {
                                        adapter.replaceItems(LanguageStationsFragment.this.stations);
                                    }
                                    stationsRecyclerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A reply whose success is not 1 ends paging; hasMorePages is not
                            // changed anywhere else in this callback.
                            hasMorePages = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply hides the list. With network the refresh view shows the
                    // no-data message; without it the refresh view keeps its current icon and
                    // text.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        stationsRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    } else {
                        stationsRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fetches the first page, replaces the list, the cache and the adapter contents, and sets
     * hasMorePages from the reply's page counts.
     */
    private void loadStations() {

        LanguageStationsActivity languageStationsActivity = (LanguageStationsActivity) getActivity();
        String languageName = languageStationsActivity.getLanguage().getLangName();
        // Always asks for page 1, whatever currentPage holds at the time.
        request = new LanguageRequest(languageName, 1, new LanguageRequest.LanguageCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    // The loader replaces the list only while the fragment is attached.
                    if (searchLoader != null)
                        searchLoader.setVisibility(View.VISIBLE);
                    if (stationsRecyclerView != null)
                        stationsRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {

                // getString needs an attached fragment, so the try keeps a callback that arrives
                // after detach from throwing out of onError.
                try {
                    if (searchLoader != null)
                        searchLoader.setVisibility(View.GONE);
                    if (stationsRecyclerView != null)
                        stationsRecyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (searchLoader != null)
                    searchLoader.setVisibility(View.GONE);
                if (stationsRecyclerView != null)
                    stationsRecyclerView.setVisibility(View.VISIBLE);
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int success = response.getInt("success");
                        // Both page counts are read before success is checked, so a reply missing
                        // either key throws JSONException and ends in the refresh view at the
                        // bottom of this method.
                        currentPage = response.getInt("curentpage");
                        totalPages = response.getInt("totalpages");

                        if (totalPages > currentPage) {
                            hasMorePages = true;
                        } else {
                            hasMorePages = false;
                        }
                        if (success == 1) {
                            if (response.has("data")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray.length() > 0) {

                                    // The field is replaced by a new list, so the instance given
                                    // to the adapter in onCreate is no longer the one held here.
                                    // replaceItems below passes the new one on. playStation and
                                    // the position checks read this field.
                                    stations = new ArrayList<>();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject stationObject = dataArray.getJSONObject(i);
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

                                    if (stations != null && stations.size() > 0) {
                                        LanguageStationsFragment.this.onStationsUpdated();

                                    }
                                    // The cache is set to this first page, dropping whatever it
                                    // held; loadMoreStations later adds to it.
                                    StationCache.getInstance().setStations(stations);

                                    if (adapter != null) {
                                        adapter.replaceItems(stations);
                                    }
                                    stationsRecyclerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Any reply that parses returns here, even one whose success is not 1 or
                        // that has no data, leaving the list visible and the refresh view as it
                        // was.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply hides the list. With network it falls through to the no-data
                    // view below; without network it shows the refresh view with its current icon
                    // and text and returns.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        stationsRecyclerView.setVisibility(View.GONE);
                    } else {
                        stationsRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // Empty or unparsable response: offer a refresh
                refreshLayout.setVisibility(View.VISIBLE);
                emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                emptyMessageText.setText(getString(R.string.no_data));
            }
        });
    }

    private static Comparator<Object> nameAscending = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Station && o2 instanceof Station){
                Station station1 = (Station) o1;
                Station station2 = (Station) o2;
                return station1.getName().toUpperCase().compareTo(station2.getName().toUpperCase());
            }
            return 1;
        }
    };

    private static Comparator<Object> nameDescending = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Station && o2 instanceof Station){
                Station station1 = (Station) o1;
                Station station2 = (Station) o2;
                return station2.getName().toUpperCase().compareTo(station1.getName().toUpperCase());
            }
            return 1;
        }
    };

    private static Comparator<Object> genreDescending = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            try {
                if (o1 instanceof Station && o2 instanceof Station){
                    Station station1 = (Station) o1;
                    Station station2 = (Station) o2;
                    return station2.getGenre().toUpperCase().compareTo(station1.getGenre().toUpperCase());
                }
                return 1;
            }catch (Exception e){
                e.printStackTrace();
                return 1;
            }
        }
    };

    private void onStationsUpdated() {

    }

    /**
     * Hides the soft keyboard for the activity's focused view. isAcceptingText reports whether a
     * text field is connected to the input method; if no view has focus, getCurrentFocus returns
     * null and the resulting exception is caught and printed.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Needs a network connection and a ready player; without the first it shows a toast, and
     * without the second it returns silently. Any exception along the way, such as a host that is
     * not a PlayerHost, is printed and skips the remaining steps.
     */
    private void playStation(Station selectedStation, int stationPosition) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }

            PlayerHost playerHost = (PlayerHost) getActivity();
            if (!playerHost.isPlayerReady()) {

                return;
            }

            AppApplication.getInstance().setCurrentStation(selectedStation);
            // The queue receives the full fragment list and starts from the station's index in
            // it (the tapped position may be one in the filtered list).
            PlaybackQueue.getInstance().setStations(stations);
            // indexOf returns -1 if the station is not in the list.
            PlaybackQueue.getInstance().setCurrentPosition(stations.indexOf(selectedStation));
            AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("LanguageCountry/" + selectedStation.getCountryName());
            // Play is sent through the activity's media controller only after the current station
            // and the queue have been set.
            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
            AppApplication.getInstance().maybeShowAd(getActivity(), "j3se05o");

            // The player screen opens only after play has been sent; an exception in any earlier
            // step means it does not open.
            Intent playerActivityIntent = new Intent(getActivity(), PlayerActivity.class);
            startActivity(playerActivityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the station menu in a popup anchored to the tapped view. The not_working item passes
     * the station's URL to fetchUrl and shows a toast, and every other item shares the station.
     * The handler returns true, so the click counts as handled whichever item is chosen.
     */
    @Override
    public void onSearchMenuClicked(View v, final int position, Object item) {
        try {
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());

            // setForceShowIcon exists from API 29 (Q) on, so icons are forced only on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupMenu.setForceShowIcon(true);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    try {
                        // position is checked against the full list's size, but the station acted
                        // on is the item passed in, which may come from the filtered list.
                        if (position != -1 && stations.size() > position) {
                            if (item instanceof  Station) {
                                Station station = (Station) item;
                                if (station != null) {
                                    if (menuItem.getItemId() == R.id.not_working) {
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
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so onCreate runs
     * once and the list and adapter built here outlive the views that onCreateView and
     * onActivityCreated recreate and bind. If setup throws, the user is sent to MainActivity and
     * the current activity is finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);
            this.stations = new ArrayList<>();

            adapter = new SearchStationAdapter(stations);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(getActivity(), MainActivity.class));
            androidx.core.app.ActivityCompat.finishAfterTransition(getActivity());

        }
    }



    /**
     * The refresh view reloads from the first page. The not-found view opens a wider
     * search, passing the typed query under "search_key".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded()) return;

            // Without network the tap does nothing and the refresh view stays visible.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                refreshLayout.setVisibility(View.GONE);
                if (isAdded()) {
                    loadStations();
                }
            }
        }

        if (v.getId() == R.id.not_found_message) {
            if (!isAdded()) return;

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isAdded()) {
                String searchQuery = searchEditText.getText().toString();
                Intent intent = new Intent(getActivity(), SearchStationActivity.class);
                intent.putExtra("search_key", searchQuery);
                startActivity(intent);
            }
        }
    }

    /**
     * Toggles the station's favorite state and then refreshes the adapter. Playback is handled by
     * onSearchStationClicked.
     */
    @Override
    public void onSearchFavoriteClicked(View v, int position, Object item) {
        try {
            if (position != -1 && stations.size() > position) {
                if (item instanceof Station) {
                    Station station = (Station) item;
                    if (station != null) {
                        try {
                            if (AppApplication.getInstance().isStationFavorite(station))
                                AppApplication.getInstance().removeFavorite(station);
                            else
                                AppApplication.getInstance().addToFavorites(station);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The whole list is redrawn so the row shows the new favorite state.
                        adapter.notifyDataSetChanged();

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of the tapped station.
     */
    @Override
    public void onSearchStationClicked(View v, int position, Object item) {
        try {
            // Same bounds rule as the menu: position is checked against the full list, and the
            // action uses the item passed in.
            if (position != -1 && stations.size() > position) {
                if (item instanceof Station) {
                    Station station = (Station) item;
                    if (item != null) {
                        playStation(station,position);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called on each edit. It sets the close icon and searchActive from whether any text is
     * present, then hands the text to the adapter's filter.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            searchActive = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            searchActive = false;
        }
        if (adapter != null) {
            // Android's Filter runs the filtering off the main thread and publishes results later,
            // so the item count is checked in an observer rather than right after this call.
            adapter.getFilter().filter(s);
            try {
                // Show the "not found" view whenever the filtered list is empty
                if (notFoundObserver != null) {
                    // Unregistering the previous observer keeps exactly one registered; without it
                    // each keystroke would add another.
                    adapter.unregisterAdapterDataObserver(notFoundObserver);
                }
                adapter.registerAdapterDataObserver(notFoundObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        // onChanged fires when the adapter reports a whole-data change. An empty
                        // result shows the not-found view, whose tap opens the wider search.
                        if (adapter.getItemCount() == 0)
                            notFoundLayout.setVisibility(View.VISIBLE);
                        else
                            notFoundLayout.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the text brings the list back to its first row.
            if (s.length() == 0)
                stationsRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A tap on the close icon while the field has text clears the text; a tap elsewhere only
     * moves the cursor. Returning false lets the EditText still handle the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the right drawable and its padding, so the close icon
            // fills that strip at the right edge: with a width of 600 and a total right padding of
            // 60, a release at x 540 or more clears the field.
            if (searchActive && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                hideKeyboard(getActivity());
                // Setting empty text triggers onTextChanged, which removes the close icon, clears
                // searchActive and resets the filter.
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    /**
     * Focused and empty shows only the magnifier and clears searchActive; any text, focused or
     * not, shows the close icon, sets searchActive and returns; unfocused and empty shows only the
     * magnifier and clears searchActive. trim makes whitespace-only text count as empty here,
     * while onTextChanged counts it as text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.country_stations_edit_text) {
            try {
                if (hasFocus && searchEditText.getText().toString().trim().length() == 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                } else {
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
                        searchEditText.setCompoundDrawablePadding(20);
                        searchActive = true;
                        return;
                    }
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                }
                searchActive = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the search field's focus each time the fragment resumes, so the field is not focused
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (searchEditText != null)
                searchEditText.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
