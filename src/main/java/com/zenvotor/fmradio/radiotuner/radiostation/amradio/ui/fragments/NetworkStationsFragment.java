/*
 * Lists a country's radio stations fetched page by page through NetworkRequest, lets the user
 * filter the loaded list from a search field, and plays, favorites, reports or shares a tapped
 * station. onCreateView binds the views and, when online with a selected country, builds the page
 * 1 request. onActivityCreated then wires the adapter, the search field and a scroll listener that
 * asks for the next page at the bottom of the unfiltered list. Page 1 replaces the shared stations
 * list and later pages append to it; each result is also written to StationCache and handed whole
 * to the adapter. The fields currentPage, hasMorePages and pageLoading allow one next-page request
 * at a time and roll the page number back when a request fails.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchStationAdapter;

import app.loader.NetworkRequest;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import playback.PlaybackQueue;

import utils.NetworkUtils;
import app.storage.StationCache;

import app.model.Station;

import base.PlayerHost;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStationsFragment extends Fragment
        implements SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchFavoriteListener,
        View.OnClickListener, SearchStationAdapter.SearchMenuListener, TextWatcher, View.OnTouchListener,
        View.OnFocusChangeListener {

    /**
     * Full, unfiltered list of loaded stations. loadFirstPage swaps in a new list and
     * loadMoreStations appends to it. The click handlers check positions against its size, and
     * playStation hands it to the playback queue.
     */
    private ArrayList<Station> stations;
    private SearchStationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout refreshLayout;
    private LinearLayout notFoundLayout;
    private TextView emptyMessageText;
    private ImageView emptyMessageImage;
    private RecyclerView stationsRecycler;
    private EditText searchEditText;
    /**
     * True while the close icon is drawn at the right of the search field; onTouch clears the text
     * only when this is set.
     */
    private boolean searchActive = false;
    /**
     * Holds the most recently built request, either page 1 or a later page.
     */
    private NetworkRequest pageLoader;
    private ProgressBar loaderProgress;
    /**
     * Page number of the last request. The scroll listener raises it before loadMoreStations,
     * onError lowers it again, and a successful response overwrites it with the server's
     * "curentpage" value.
     */
    private int currentPage = 1;
    /**
     * Written only from the page 1 response; loadMoreStations does not read it.
     */
    private int totalPages = 1;
    /**
     * Set from the page 1 response when totalpages exceeds curentpage, and cleared when a later
     * page answers with success other than 1.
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
    private Toolbar toolbar;
    private LinearLayout loadMoreLayout;

    /**
     * Hides the soft keyboard for the focused window, but only when the input method reports that
     * it is accepting text. Any exception thrown during the lookup or the call is printed and
     * swallowed, so callers need no checks of their own.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes wiring the views once the host activity exists. The host must be a
     * NetworkStationsActivity, because the cast is unchecked, and the isAdded guard skips all
     * wiring if the fragment is detached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            ((NetworkStationsActivity) getActivity()).setupToolbar(toolbar);
            layoutManager = new LinearLayoutManager(getActivity());
            stationsRecycler.setLayoutManager(layoutManager);
            // The adapter has existed since onCreate, so a page 1 response that arrives before
            // this line can already have filled it.
            stationsRecycler.setAdapter(adapter);
            adapter.setItemClickListener(this);
            adapter.setFavoriteListener(this);
            adapter.setMenuListener(this);

            // Paging starts when the scroll state changes, not on every scrolled pixel, so
            // onScrolled does no work.
            stationsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Paging is skipped while a filter is typed, because the visible rows are then
                    // a subset and reaching their bottom does not mean the list has ended.
                    if (searchEditText.getText().toString().isEmpty()) {
                        // canScrollVertically(1) is false once the list cannot move further down,
                        // meaning the last row is showing.
                        if (!recyclerView.canScrollVertically(1)) {
                            if (hasMorePages && !pageLoading) {
                                // The counter is raised before the request so loadMoreStations
                                // asks for that page. For example, after page 1 of 3 it becomes 2,
                                // and it returns to 1 if the request fails.
                                currentPage++;
                                if (((NetworkStationsActivity) getActivity()).getSelectedCountry() != null) {
                                    loadMoreStations();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            });

            searchEditText.addTextChangedListener(this);
            searchEditText.setOnFocusChangeListener(this);
            searchEditText.setOnTouchListener(this);
            // The search field starts with only the magnifier icon; the close icon is added once
            // there is text.
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);

        }
    }

    /**
     * setRetainInstance keeps this instance, with its stations list and adapter, across
     * configuration changes. The adapter is built over the list while it is still empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRetainInstance(true);
            setHasOptionsMenu(true);
            stations = new ArrayList<>();
            adapter = new SearchStationAdapter(stations);
        } catch (Exception e) {
            e.printStackTrace();
            // If setup throws, the user is sent to MainActivity and the host activity is closed.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
            ActivityCompat.finishAfterTransition(getActivity());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);

        toolbar = rootView.findViewById(R.id.toolbar);
        stationsRecycler = rootView.findViewById(R.id.stations_recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_text_message);
        emptyMessageImage = rootView.findViewById(R.id.empty_message_iv);
        emptyMessageText = rootView.findViewById(R.id.empty_message_tv);
        loadMoreLayout = rootView.findViewById(R.id.id_load_more_lyt);
        loaderProgress = rootView.findViewById(R.id.loader_search_layout);

        refreshLayout.setOnClickListener(this);
        searchEditText = rootView.findViewById(R.id.country_stations_edit_text);
        notFoundLayout = rootView.findViewById(R.id.not_found_message);
        // this::onClick sends taps on the not-found panel to the same onClick handler that the
        // refresh panel uses.
        notFoundLayout.setOnClickListener(this::onClick);

        // With no connection, the refresh panel replaces the list; tapping it later retries
        // through onClick.
        if (NetworkUtils.isConnected(getActivity())) {
            if (((NetworkStationsActivity) getActivity()).getSelectedCountry() != null) {
                loadFirstPage();
            }
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            stationsRecycler.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Toggles the station's favorite state. The position is checked against the full list size,
     * not the filtered row count. notifyDataSetChanged then redraws every row so the favorite
     * icons match the new state.
     */
    @Override
    public void onSearchFavoriteClicked(View view, int position, Object obj) {
        try {
            if (position != -1 && stations.size() > position) {
                if (obj instanceof Station) {
                    Station station = (Station) obj;
                    if (station != null) {
                        try {
                            if (AppApplication.getInstance().isStationFavorite(station)) {
                                AppApplication.getInstance().removeFavorite(station);
                            } else {
                                AppApplication.getInstance().addToFavorites(station);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStationsUpdated() {
        // Intentionally left empty.
    }

    /**
     * Handles taps on two panels. Tapping the refresh panel reloads page 1 only when online, and
     * does nothing otherwise. Tapping the not-found panel opens SearchStationActivity with the
     * typed text in the "search_key" extra, or shows a no-network toast when offline.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded()) {
                return;
            }
            if (NetworkUtils.isConnected(getActivity())) {
                refreshLayout.setVisibility(View.GONE);
                if (isAdded()) {
                    loadFirstPage();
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
                    Intent resultsIntent = new Intent(getActivity(), SearchStationActivity.class);
                    resultsIntent.putExtra("search_key", searchKey);
                    startActivity(resultsIntent);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires getSelectedCountry() to be non-null. Page 1 of the country name is fetched.
     */
    private void loadFirstPage() {
        String countryString = ((NetworkStationsActivity) getActivity()).getSelectedCountry().getName();
        // The callback below shows a spinner while the request runs, then either fills the list or
        // shows the refresh panel with the no_data message.
        pageLoader = new NetworkRequest(countryString, 1, new NetworkRequest.NetworkCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    if (loaderProgress != null) {
                        loaderProgress.setVisibility(View.VISIBLE);
                    }
                    if (stationsRecycler != null) {
                        stationsRecycler.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                try {
                    if (loaderProgress != null) {
                        loaderProgress.setVisibility(View.GONE);
                    }
                    if (stationsRecycler != null) {
                        stationsRecycler.setVisibility(View.GONE);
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
                if (loaderProgress != null) {
                    loaderProgress.setVisibility(View.GONE);
                }
                if (stationsRecycler != null) {
                    stationsRecycler.setVisibility(View.VISIBLE);
                }
                // An empty response while online shows the refresh panel with the no_data text.
                // When offline, the panel is shown with its current text and the method returns.
                if (response == null || response.length() == 0) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        stationsRecycler.setVisibility(View.GONE);
                    } else {
                        stationsRecycler.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } else {
                    try {
                        int success;
                        JSONObject jsonResponse = new JSONObject(response);
                        // The three page fields are read before success is checked, so a response
                        // missing any of them throws a JSONException and lands in the catch below.
                        success = jsonResponse.getInt("success");
                        currentPage = jsonResponse.getInt("curentpage");
                        totalPages = jsonResponse.getInt("totalpages");
                        // Example: curentpage 1 with totalpages 4 enables paging; curentpage 1
                        // with totalpages 1 disables it.
                        if (totalPages > currentPage) {
                            hasMorePages = true;
                        } else {
                            hasMorePages = false;
                        }

                        if (success == 1) {
                            if (jsonResponse.has("data")) {
                                JSONArray stationsArray = jsonResponse.getJSONArray("data");

                                // An empty "data" array leaves the previous list and adapter
                                // contents as they were, with the spinner hidden and the recycler
                                // shown.
                                if (stationsArray.length() > 0) {
                                    // A new list replaces the field, not the list the adapter was
                                    // built on; replaceItems below passes the new list to the
                                    // adapter.
                                    stations = new ArrayList<>();
                                    for (int i = 0; i < stationsArray.length(); i++) {
                                        JSONObject stationObject = stationsArray.getJSONObject(i);
                                        Station station = new Station();
                                        station.setId(stationObject.getString("st_id"));
                                        station.setName(stationObject.getString("name"));
                                        station.setImage(stationObject.getString("image"));
                                        station.setGenre(stationObject.getString("genre"));
                                        station.setRegion(stationObject.getString("region"));
                                        station.setStreamLink(stationObject.getString("st_link"));
                                        station.setCountryName(stationObject.getString("country_name"));
                                        stations.add(station);
                                    }
                                    if (stations != null) {
                                        if (stations.size() > 0) {
                                            onStationsUpdated();
                                        }
                                    }

                                    // The cache is overwritten with page 1, and loadMoreStations
                                    // later appends each further page to it.
                                    StationCache.getInstance().setStations(stations);

                                    if (adapter != null) {
                                        adapter.replaceItems(stations);
                                    }
                                    stationsRecycler.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    }
                }
            }
        });
    }

    /**
     * Requires getSelectedCountry() to be non-null, which the scroll listener checks first.
     * pageLoading is set before the request and cleared in both onError and onSuccess.
     */
    private void loadMoreStations() {
        String countryString = ((NetworkStationsActivity) getActivity()).getSelectedCountry().getName();
        pageLoading = true;
        pageLoader = new NetworkRequest(countryString, currentPage, new NetworkRequest.NetworkCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError() {
                loadMoreLayout.setVisibility(View.GONE);
                // Undoing the increment makes the next scroll to the bottom request the same page
                // again.
                currentPage--;
                pageLoading = false;
            }

            @Override
            public void onSuccess(String response) {
                loadMoreLayout.setVisibility(View.GONE);
                pageLoading = false;
                // An empty response hides the whole list behind the refresh panel, even though
                // earlier pages were loaded. The no_data text is set only when the device is still
                // online.
                if (response == null || response.length() == 0) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        stationsRecycler.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    } else {
                        stationsRecycler.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Paging stops only when a later page answers with success other than 1;
                        // totalPages is not consulted here.
                        if (jsonResponse.getInt("success") == 1) {
                            currentPage = jsonResponse.getInt("curentpage");
                            if (jsonResponse.has("data")) {
                                JSONArray stationsArray = jsonResponse.getJSONArray("data");
                                if (stationsArray.length() > 0) {
                                    ArrayList<Station> newStations = new ArrayList<>();
                                    for (int i = 0; i < stationsArray.length(); i++) {
                                        JSONObject stationObject = stationsArray.getJSONObject(i);
                                        Station station = new Station();
                                        station.setId(stationObject.getString("st_id"));
                                        station.setName(stationObject.getString("name"));
                                        station.setImage(stationObject.getString("image"));
                                        station.setGenre(stationObject.getString("genre"));
                                        station.setRegion(stationObject.getString("region"));
                                        station.setStreamLink(stationObject.getString("st_link"));
                                        station.setCountryName(stationObject.getString("country_name"));
                                        newStations.add(station);
                                    }

                                    // The new page is added to the cache and appended to the full
                                    // list, and the adapter is then given the whole list, not only
                                    // the new rows.
                                    StationCache.getInstance().addStations(newStations);
                                    stations.addAll(newStations);
                                    if (adapter != null) {
                                        adapter.replaceItems(stations);
                                    }

                                    stationsRecycler.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }

                            }
                        } else {
                            hasMorePages = false;
                        }

                    } catch (JSONException e) {
                        // On a parse failure the list and views stay as they were, and pageLoading
                        // has already been cleared.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Keeps the close icon and searchActive in step with the field's text when focus changes.
     * Gaining focus with blank text, or losing focus with blank text, shows only the magnifier and
     * clears searchActive. Any text that is not blank shows the close icon and sets searchActive.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.country_stations_edit_text) {
            try {
                if (hasFocus && searchEditText.getText().toString().trim().length() == 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                } else {


                    // The text is trimmed, so text made only of spaces counts as empty here,
                    // although onTextChanged counts it as text.
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchEditText
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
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
     * Shows the row's drop-down menu. Choosing "not working" calls fetchUrl with the station's
     * getUrl value and shows a toast; any other item shares the station.
     */
    @Override
    public void onSearchMenuClicked(View view, int position, Object obj) {
        try {
            PopupMenu popup = new PopupMenu(getContext(), view);
            popup.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popup.getMenu());
            // setForceShowIcon exists only from API 29 (Android Q), so older versions show the
            // menu without icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popup.setForceShowIcon(true);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // As in the other row handlers, the position is checked against the full
                        // list, not the filtered rows.
                        if (position != -1 && stations.size() > position) {
                            if (obj instanceof Station) {
                                Station station = (Station) obj;
                                if (station != null) {
                                    if (item.getItemId() == R.id.not_working) {
                                        AppApplication.getInstance().fetchUrl(station.getUrl());
                                        Toast.makeText(getContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT)
                                                .show();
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
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Runs on every edit of the search field. It switches the close icon and searchActive, filters
     * the adapter with the current text, and scrolls to the top when the text is cleared.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0,
                    R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            searchActive = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            searchActive = false;
        }
        if (adapter != null) {
            adapter.getFilter().filter(charSequence);
            try {
                // The observer from the previous keystroke is removed before a new one is added,
                // so at most one not-found observer is registered.
                if (notFoundObserver != null) {
                    adapter.unregisterAdapterDataObserver(notFoundObserver);
                }
                adapter.registerAdapterDataObserver(notFoundObserver = new RecyclerView.AdapterDataObserver() {
                    public void onChanged() {
                        super.onChanged();
                        // The not-found panel appears whenever the adapter reports zero rows after
                        // a change, such as when a filter matches nothing, and hides otherwise.
                        notFoundLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (charSequence.length() == 0) {
                stationsRecycler.scrollToPosition(0);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the close icon while text is present clears it; a tap elsewhere only moves the
        // cursor. The cleared text reaches onTextChanged, which resets searchActive.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the width of the right-hand drawable, so this tests
            // whether the tap landed on the close icon.
            if (searchActive && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                hideKeyboard(getActivity());
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        // Returning false lets the EditText handle the touch as usual, for example to place the
        // cursor.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is cleared each time the fragment resumes, so the search field does not come back
        // already focused.
        try {
            if (searchEditText != null) {
                searchEditText.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (adapter != null && stations.size() > 0) {
                stations.get(0);
            }

        } catch (Exception e) {

        }
    }


    /**
     * Plays the tapped station after checking its position against the full list size and its
     * type.
     */
    @Override
    public void onSearchStationClicked(View view, int position, Object obj) {
        try {

            if (position != -1 && stations.size() > position) {
                if (obj instanceof Station) {
                    Station station = (Station) obj;
                    if (obj != null) {
                        playStation(station, position);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback needs a connection and a host that implements PlayerHost and reports its player as
     * ready; when the player is not ready, nothing happens and no message is shown. On success it
     * sets the current station, fills the queue, logs the play location, sends play through the
     * activity's media controller, may show an ad, and then opens PlayerActivity.
     */
    private void playStation(Station station, int position) {
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                if (((PlayerHost) getActivity()).isPlayerReady()) {
                    AppApplication.getInstance().setCurrentStation(station);
                    // The queue receives the fragment's full list and the station's index in it
                    // (the tapped position may be one in the filtered list).
                    PlaybackQueue.getInstance().setStations(stations);
                    // indexOf returns -1 if the station is not in the full list.
                    PlaybackQueue.getInstance().setPosition(stations.indexOf(station));
                    AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("Genre Country/" + station.getCountryName());
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                    AppApplication.getInstance().maybeShowAd(getActivity(), "j3se05o");
                    Intent intent = new Intent(getActivity(), PlayerActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sorts stations by name, ascending and ignoring case through toUpperCase. Any pair that is
     * not two Stations compares as +1.
     */
    private static Comparator nameComparator = new Comparator() {

        @Override
        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof Station && obj2 instanceof Station) {
                Station radioStation1 = (Station) obj1;
                Station radioStation2 = (Station) obj2;
                return radioStation1.getName().toUpperCase().compareTo(radioStation2.getName().toUpperCase());
            } else {
                return +1;
            }

        }
    };

    /**
     * Same as nameComparator but descending, with the arguments swapped in compareTo.
     */
    private static Comparator nameDescComparator = new Comparator() {

        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof Station && obj2 instanceof Station) {
                Station station1 = (Station) obj1;
                Station station2 = (Station) obj2;
                return station2.getName().toUpperCase().compareTo(station1.getName().toUpperCase());
            } else {
                return +1;
            }
        }
    };

    /**
     * Sorts stations by country, descending and ignoring case. Any exception, or a pair that is
     * not two Stations, gives +1.
     */
    private static Comparator countryComparator = new Comparator() {

        @Override
        public int compare(Object obj1, Object obj2) {
            try {
                if (obj1 instanceof Station && obj2 instanceof Station) {
                    Station station1 = (Station) obj1;
                    Station station2 = (Station) obj2;
                    return station2.getCountry().toUpperCase().compareTo(station1.getCountry().toUpperCase());

                } else {
                    return +1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return +1;
            }
        }
    };

}
