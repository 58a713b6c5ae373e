/*
 * Shows the radio stations of the genre held by the hosting GenreStationsActivity, fetched page by
 * page through GenreRequest as JSON and parsed into Station objects. onCreate builds the station
 * list and the adapter that shows it. onCreateView finds the views and starts the first-page load
 * with a full-screen progress bar. onActivityCreated then wires the adapter, the listeners and a
 * scroll listener that appends further pages when the list reaches its bottom. Typing in the
 * search field filters the adapter and toggles a not-found message; tapping a row plays it through
 * PlaybackQueue and opens PlayerActivity.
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

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreStationsActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.MainActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import playback.PlaybackQueue;
import app.loader.GenreRequest;
import utils.NetworkUtils;
import app.storage.StationCache;
import app.model.Station;
import base.PlayerHost;
import adapters.SearchStationAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for adapter row, favorite and menu taps, for view clicks,
 * and for the search field's text, touch and focus events. onClick therefore serves both the
 * refresh layout and the not-found layout and tells them apart by view id.
 */
public class GenreStationsFragment extends Fragment implements SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchFavoriteListener, View.OnClickListener, SearchStationAdapter.SearchMenuListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener {
    private Toolbar toolbar;
    private RecyclerView stationsRecyclerView;
    private SearchStationAdapter stationsAdapter;
    private GenreRequest pageLoader;
    private EditText searchEditText;
    /**
     * Full, unfiltered station list; onCreate passes it to the adapter, the first-page load swaps
     * in a new list object, and later pages are appended to it. Tap handlers check positions
     * against it, and playback hands it to the queue.
     */
    private List stations;
    /**
     * Number of the last requested or loaded page; the scroll listener raises it before a request,
     * and each successful response overwrites it with the server's curentpage value.
     */
    private int currentPage = 1;
    private LinearLayout refreshLayout;
    private TextView emptyMessageText;
    private ImageView emptyMessageIcon;
    private LinearLayout notFoundLayout;
    private LinearLayout loadMoreLayout;
    /**
     * Mirrors whether the close icon is on the search field; onTouch clears the text only while
     * this is true.
     */
    private boolean hasSearchText = false;
    private LinearLayoutManager layoutManager;
    /**
     * Set only from the first-page response and used there to decide hasMorePages.
     */
    private int totalPages = 1;
    private ProgressBar loaderProgressBar;
    /**
     * Gate for the scroll listener: the first-page load sets it to totalPages > currentPage, and a
     * later page whose success is not 1 sets it back to false.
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
     * Case-insensitive ascending order by name; for "abc" and "Beta", "ABC" sorts before "BETA",
     * so the result is negative. A pair that is not two Stations always gets 1.
     */
    private static Comparator NAME_COMPARATOR = new Comparator() {
        @Override
        public int compare(final Object o, final Object o2) {
            if (o instanceof Station && o2 instanceof Station) {
                final Station first = (Station)o;
                final Station second = (Station)o2;
                return first.getName().toUpperCase().compareTo(second.getName().toUpperCase());
            }
            return 1;
        }
    };
    /**
     * The same upper-cased name comparison with the operands swapped, which gives descending
     * order: "Beta" now sorts before "abc".
     */
    private static Comparator REVERSE_NAME_COMPARATOR = new Comparator() {
        @Override
        public int compare(final Object o, final Object o2) {
            if (o instanceof Station && o2 instanceof Station) {
                final Station first = (Station)o;
                final Station second = (Station)o2;
                return second.getName().toUpperCase().compareTo(first.getName().toUpperCase());
            }
            return 1;
        }
    };
    /**
     * Compares upper-cased country names with the second station first, which gives descending
     * order by country. A thrown exception, such as a null country name, is printed, and the pair
     * then gets 1.
     */
    private static Comparator COUNTRY_COMPARATOR = new Comparator() {
        @Override
        public int compare(final Object o, final Object o2) {
            try {
                if (o instanceof Station && o2 instanceof Station) {
                    final Station first = (Station)o;
                    final Station second = (Station)o2;
                    return second.getCountryName().toUpperCase().compareTo(first.getCountryName().toUpperCase());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }
    };
    
    // Loads the next page and appends it to the current list.
    private void loadStations() {
        // The genre's name is the query key; when called from the scroll listener, currentPage has
        // already been raised to the page wanted.
        final String name = ((GenreStationsActivity)this.getActivity()).getGenre().getName();
        this.pageLoading = true;
        this.pageLoader = new GenreRequest(name, this.currentPage, new GenreRequest.GenreCallback() {
            @Override
            public void onError() {
                // The failed page is asked for again on the next scroll to the bottom.
                GenreStationsFragment.this.currentPage--;
                GenreStationsFragment.this.pageLoading = false;
                GenreStationsFragment.this.loadMoreLayout.setVisibility(View.GONE);
            }
            
            @Override
            public void onStart() {
                // The view is only touched while the fragment is still attached.
                if (GenreStationsFragment.this.isAdded()) {
                    GenreStationsFragment.this.loadMoreLayout.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onSuccess(final String response) {
                GenreStationsFragment.this.loadMoreLayout.setVisibility(View.GONE);
                GenreStationsFragment.this.pageLoading = false;
                if (response != null && response.length() != 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 1) {
                            // The server's page number replaces the local counter, so the next
                            // scroll asks for the page after it.
                            GenreStationsFragment.this.currentPage = jsonObject.getInt("curentpage");
                            if (jsonObject.has("data")) {
                                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    final List list = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        final JSONObject stationObject = jsonArray.getJSONObject(i);
                                        final Station station = new Station();
                                        station.setStationId(stationObject.getString("st_id"));
                                        station.setName(stationObject.getString("name"));
                                        station.setImage(stationObject.getString("image"));
                                        station.setGenre(stationObject.getString("genre"));
                                        station.setRegion(stationObject.getString("region"));
                                        station.setUrl(stationObject.getString("st_link"));
                                        station.setCountryName(stationObject.getString("country_name"));
                                        list.add(station);
                                    }
                                    // Later pages are added to the cache with saveStations, while
                                    // the first-page load uses replaceStations to reset it.
                                    StationCache.getInstance().saveStations(list);
                                    GenreStationsFragment.this.stations.addAll(list);
                                    if (GenreStationsFragment.this.stationsAdapter != null) {
                                        // The adapter is handed the whole grown list, so later
                                        // filtering also covers the new page.
                                        GenreStationsFragment.this.stationsAdapter.replaceItems(GenreStationsFragment.this.stations);
                                    }
                                    GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.VISIBLE);
                                    GenreStationsFragment.this.refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        else {
                            // A response whose success is not 1 turns paging off; a successful
                            // page does not compare totalPages again.
                            GenreStationsFragment.this.hasMorePages = false;
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                else if (NetworkUtils.isNetworkAvailable(GenreStationsFragment.this.getActivity())) {
                    GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                    GenreStationsFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                    GenreStationsFragment.this.emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    GenreStationsFragment.this.emptyMessageText.setText(GenreStationsFragment.this.getString(R.string.no_data));
                }
                else {
                    GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                    GenreStationsFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    // Loads the first page with the full-screen progress bar and replaces the list.
    private void loadStationsWithProgress() {
        final String name = ((GenreStationsActivity)this.getActivity()).getGenre().getName();
        // Always requests page 1 and replaces the list, so it serves both the first display and a
        // retry from the refresh layout.
        this.pageLoader = new GenreRequest(name, 1, new GenreRequest.GenreCallback() {
            @Override
            public void onError() {
                try {
                    if (GenreStationsFragment.this.loaderProgressBar != null) {
                        GenreStationsFragment.this.loaderProgressBar.setVisibility(View.GONE);
                    }
                    if (GenreStationsFragment.this.stationsRecyclerView != null) {
                        GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                    }
                    GenreStationsFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                    GenreStationsFragment.this.emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    GenreStationsFragment.this.emptyMessageText.setText(GenreStationsFragment.this.getString(R.string.no_data));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            @Override
            public void onStart() {
                if (GenreStationsFragment.this.isAdded()) {
                    if (GenreStationsFragment.this.loaderProgressBar != null) {
                        GenreStationsFragment.this.loaderProgressBar.setVisibility(View.VISIBLE);
                    }
                    if (GenreStationsFragment.this.stationsRecyclerView != null) {
                        GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
            
            @Override
            public void onSuccess(final String response) {
                if (GenreStationsFragment.this.loaderProgressBar != null) {
                    GenreStationsFragment.this.loaderProgressBar.setVisibility(View.GONE);
                }
                if (GenreStationsFragment.this.stationsRecyclerView != null) {
                    GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.VISIBLE);
                }
                if (response != null && response.length() != 0) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        final int success = jsonObject.getInt("success");
                        // Both page counters are read before success is checked; for curentpage 1
                        // and totalpages 5, hasMorePages becomes true, and for totalpages 1 it
                        // becomes false. A missing key throws JSONException and leads to the
                        // no-data display below.
                        GenreStationsFragment.this.currentPage = jsonObject.getInt("curentpage");
                        GenreStationsFragment.this.totalPages = jsonObject.getInt("totalpages");
                        if (GenreStationsFragment.this.totalPages > GenreStationsFragment.this.currentPage) {
                            GenreStationsFragment.this.hasMorePages = true;
                        }
                        else {
                            GenreStationsFragment.this.hasMorePages = false;
                        }
                        if (success == 1 && jsonObject.has("data")) {
                            final JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                // A new list object replaces the old one; the adapter still holds
                                // the list it was built with, so it is given the new list through
                                // replaceItems below.
                                GenreStationsFragment.this.stations = new ArrayList();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    final JSONObject stationObject = jsonArray.getJSONObject(i);
                                    final Station station = new Station();
                                    station.setStationId(stationObject.getString("st_id"));
                                    station.setName(stationObject.getString("name"));
                                    station.setImage(stationObject.getString("image"));
                                    station.setGenre(stationObject.getString("genre"));
                                    station.setRegion(stationObject.getString("region"));
                                    station.setUrl(stationObject.getString("st_link"));
                                    station.setCountryName(stationObject.getString("country_name"));
                                    GenreStationsFragment.this.stations.add(station);
                                }
                                if (GenreStationsFragment.this.stations != null && GenreStationsFragment.this.stations.size() > 0) {
                                    GenreStationsFragment.this.onStationsAvailable();
                                }
                                StationCache.getInstance().replaceStations(GenreStationsFragment.this.stations);
                                if (GenreStationsFragment.this.stationsAdapter != null) {
                                    GenreStationsFragment.this.stationsAdapter.replaceItems(GenreStationsFragment.this.stations);
                                }
                                GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.VISIBLE);
                                GenreStationsFragment.this.refreshLayout.setVisibility(View.GONE);
                            }
                        }
                        // Any parse that throws nothing ends here, also when success is not 1 or
                        // data is missing or empty; the previous list then stays in place and the
                        // recycler view stays visible.
                        return;
                    }
                    catch (JSONException ex) {
                        // After a parse error the code falls through to the refresh layout with
                        // the no-data message.
                        ex.printStackTrace();
                    }
                }
                else {
                    // With no network, the list is hidden and the refresh layout is shown without
                    // changing its message.
                    if (!NetworkUtils.isNetworkAvailable(GenreStationsFragment.this.getActivity())) {
                        GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                        GenreStationsFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    GenreStationsFragment.this.stationsRecyclerView.setVisibility(View.GONE);
                }
                GenreStationsFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                GenreStationsFragment.this.emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                GenreStationsFragment.this.emptyMessageText.setText(GenreStationsFragment.this.getString(R.string.no_data));
            }
        });
    }
    
    /**
     * Has no body; the first-page load calls it once the new list holds at least one station.
     */
    private void onStationsAvailable() {
    }
    
    /**
     * Hides the soft keyboard from the activity's focused view, and only while the input method is
     * accepting text. A null current focus throws inside the try block, and that exception is only
     * printed.
     */
    public static void hideKeyboard(final Activity activity) {
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Does nothing when the network is down apart from a toast, and does nothing at all while the
     * host's player is not ready. Any exception, including a host activity that is not a
     * PlayerHost, is printed and swallowed.
     */
    private void playStation(final Station currentStation, final int index) {
        try {
            if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
                if (((PlayerHost)this.getActivity()).isPlayerReady()) {
                    AppApplication.getInstance().setCurrentStation(currentStation);
                    // The queue gets the whole unfiltered list and the station's position in that
                    // list, also while a filter is on.
                    PlaybackQueue.getInstance().setStations(this.stations);
                    PlaybackQueue.getInstance().setIndex(this.stations.indexOf(currentStation));
                    // The play event is logged under the label "Genre Country/" followed by the
                    // station's genre.
                    AppApplication.getInstance().getAnalyticsTracker().logPlayLocation("Genre Country/" + currentStation.getGenre());
                    // Starts playback through the activity's media controller after the current
                    // station and the queue are set, so the player picks up the chosen station.
                    MediaControllerCompat.getMediaController(this.getActivity()).getTransportControls().play();
                    AppApplication.getInstance().maybeShowAd(this.getActivity(), "j3se05o");
                    // PlayerActivity is opened only after playback was started.
                    this.startActivity(new Intent(this.getActivity(), PlayerActivity.class));
                }
            }
            else {
                Toast.makeText(this.getActivity(), this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Setup runs only while the fragment is attached, because it casts and uses the host
        // activity.
        if (this.isAdded()) {
            ((GenreStationsActivity)this.getActivity()).setupToolbar(this.toolbar);
            this.layoutManager = new LinearLayoutManager(this.getActivity());
            this.stationsRecyclerView.setLayoutManager(this.layoutManager);
            this.stationsRecyclerView.setAdapter(this.stationsAdapter);
            this.stationsAdapter.setItemClickListener(this);
            this.stationsAdapter.setFavoriteListener(this);
            this.stationsAdapter.setMenuListener(this);
            // The check runs when the scroll state changes, not on every scrolled pixel;
            // canScrollVertically(1) being false means the list can move no further down.
            this.stationsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
                    super.onScrollStateChanged(recyclerView, n);
                    // Load the next page once the list hits the bottom, unless a search filter is active.
                    if (GenreStationsFragment.this.searchEditText.getText().toString().isEmpty() && !recyclerView.canScrollVertically(1) && GenreStationsFragment.this.hasMorePages && !GenreStationsFragment.this.pageLoading) {
                        // The page number is raised before the request; loadStations reads it, and
                        // its onError lowers it again.
                        GenreStationsFragment.this.currentPage++;
                        if (((GenreStationsActivity)GenreStationsFragment.this.getActivity()).getGenre() != null) {
                            GenreStationsFragment.this.loadStations();
                        }
                    }
                }
                
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int n, final int n2) {
                    super.onScrolled(recyclerView, n, n2);
                }
            });
            this.searchEditText.addTextChangedListener(this);
            this.searchEditText.setOnFocusChangeListener(this);
            this.searchEditText.setOnTouchListener(this);
            // The magnifier sits on the left with 20 pixels of padding; the text and focus
            // handlers set the same drawable and padding each time.
            this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            this.searchEditText.setCompoundDrawablePadding(20);
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            // The retained instance keeps stations, the adapter and the paging state across
            // activity re-creation, while onCreateView still runs again for each new view.
            this.setRetainInstance(true);
            this.setHasOptionsMenu(true);
            this.stations = new ArrayList();
            // The adapter starts with the same list object that stations points to.
            this.stationsAdapter = new SearchStationAdapter(this.stations);
        }
        catch (Exception ex) {
            // If setup fails, the user is sent to MainActivity and this activity is finished.
            ex.printStackTrace();
            this.startActivity(new Intent(this.getActivity(), MainActivity.class));
            androidx.core.app.ActivityCompat.finishAfterTransition(this.getActivity());
        }
    }
    
    @Override
    public void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Every view the loader callbacks touch is found here before the first request starts.
        final View inflate = layoutInflater.inflate(R.layout.fragment_stations, viewGroup, false);
        this.toolbar = (Toolbar)inflate.findViewById(R.id.toolbar);
        this.stationsRecyclerView = (RecyclerView)inflate.findViewById(R.id.stations_recycler_view);
        this.refreshLayout = (LinearLayout)inflate.findViewById(R.id.refresh_layout_text_message);
        this.emptyMessageIcon = (ImageView)inflate.findViewById(R.id.empty_message_iv);
        this.emptyMessageText = (TextView)inflate.findViewById(R.id.empty_message_tv);
        this.loadMoreLayout = (LinearLayout)inflate.findViewById(R.id.id_load_more_lyt);
        this.loaderProgressBar = (ProgressBar)inflate.findViewById(R.id.loader_search_layout);
        this.refreshLayout.setOnClickListener(this);
        this.searchEditText = (EditText)inflate.findViewById(R.id.country_stations_edit_text);
        (this.notFoundLayout = (LinearLayout)inflate.findViewById(R.id.not_found_message)).setOnClickListener(this::onClick);
        // Because this runs for every new view, the first page is fetched again each time the view
        // is rebuilt.
        if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
            if (((GenreStationsActivity)this.getActivity()).getGenre() != null) {
                this.loadStationsWithProgress();
            }
        }
        else {
            // With no network at start-up, only the refresh layout is shown; tapping it retries
            // once the network is back.
            this.refreshLayout.setVisibility(View.VISIBLE);
            this.stationsRecyclerView.setVisibility(View.GONE);
        }
        return inflate;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSearchFavoriteClicked(final View view, final int n, final Object obj) {
        try {
            // The row's Station object is what gets toggled; n is only checked against the size of
            // the full list.
            if (n != -1 && this.stations.size() > n && obj instanceof Station) {
                final Station station = (Station)obj;
                if (station != null) {
                    try {
                        if (AppApplication.getInstance().isStationFavorite(station)) {
                            AppApplication.getInstance().removeFavorite(station);
                        }
                        else {
                            AppApplication.getInstance().addToFavorites(station);
                        }
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // The whole adapter is redrawn so the row shows its new favorite state.
                    this.stationsAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onClick(final View view) {
        // A tap on the refresh layout reloads page 1 only while the network is up; otherwise the
        // tap does nothing.
        if (view.getId() == R.id.refresh_layout_text_message) {
            if (!this.isAdded()) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
                this.refreshLayout.setVisibility(View.GONE);
                if (this.isAdded()) {
                    this.loadStationsWithProgress();
                }
            }
        }
        if (view.getId() == R.id.not_found_message) {
            if (!this.isAdded()) {
                return;
            }
            if (NetworkUtils.isNetworkAvailable(this.getActivity())) {
                if (this.isAdded()) {
                    // The current search text is passed on as the "search_key" extra so
                    // SearchStationActivity can search beyond this genre's list.
                    final String searchKey = this.searchEditText.getText().toString();
                    final Intent intent = new Intent(this.getActivity(), SearchStationActivity.class);
                    intent.putExtra("search_key", searchKey);
                    this.startActivity(intent);
                }
            }
            else {
                Toast.makeText(this.getActivity(), this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (view.getId() == R.id.country_stations_edit_text) {
            try {
                // The close icon is shown only when the trimmed text is non-empty; here text of
                // only spaces counts as empty, while onTextChanged counts any character.
                if (hasFocus && this.searchEditText.getText().toString().trim().length() == 0) {
                    this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    this.searchEditText.setCompoundDrawablePadding(20);
                }
                else {
                    // Losing focus with text present keeps the close icon and hasSearchText set,
                    // so a later tap on the icon can still clear the field.
                    if (this.searchEditText.getText().toString().trim().length() > 0) {
                        this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
                        this.searchEditText.setCompoundDrawablePadding(20);
                        this.hasSearchText = true;
                        return;
                    }
                    this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    this.searchEditText.setCompoundDrawablePadding(20);
                }
                // Reached on focus with empty text and on loss of focus with empty text; both
                // leave only the magnifier.
                this.hasSearchText = false;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    @Override
    public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        // The close icon appears as soon as the field holds any character.
        if (charSequence.length() > 0) {
            this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            this.searchEditText.setCompoundDrawablePadding(20);
            this.hasSearchText = true;
        }
        else {
            this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            this.searchEditText.setCompoundDrawablePadding(20);
            this.hasSearchText = false;
        }
        if (this.stationsAdapter != null) {
            // The adapter filters its own items against the typed text; the stations list itself
            // is not changed.
            this.stationsAdapter.getFilter().filter(charSequence);
            try {
                // Show the "not found" message when the filter leaves no items.
                if (this.notFoundObserver != null) {
                    this.stationsAdapter.unregisterAdapterDataObserver(this.notFoundObserver);
                }
                // The observer reacts only to whole-set change notifications, which is how the
                // not-found layout follows the filtered count; an empty count shows it.
                this.stationsAdapter.registerAdapterDataObserver(this.notFoundObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        if (GenreStationsFragment.this.stationsAdapter.getItemCount() == 0) {
                            GenreStationsFragment.this.notFoundLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            GenreStationsFragment.this.notFoundLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clearing the text, including through the close icon, scrolls back to the top of the
            // unfiltered list.
            if (charSequence.length() == 0) {
                this.stationsRecyclerView.scrollToPosition(0);
            }
        }
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // A tap on the close icon while the field holds text clears it and
        // hides the keyboard; a tap elsewhere only moves the cursor.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.hasSearchText && motionEvent.getX() >= this.searchEditText.getWidth() - this.searchEditText.getTotalPaddingRight()) {
            hideKeyboard(this.getActivity());
            this.searchEditText.setText("");
            this.searchEditText.clearFocus();
        }
        // Returning false lets the field handle the event as well, so focus and cursor placement
        // still work.
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.searchEditText != null) {
                // Focus is cleared when the fragment resumes.
                this.searchEditText.clearFocus();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (this.stationsAdapter != null && this.stations.size() > 0) {
                this.stations.get(0);
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public void onSearchStationClicked(final View view, final int n, final Object o) {
        try {
            // Here the station played is the one passed in as o. n is only checked against the
            // size of stations.
            if (n != -1 && this.stations.size() > n && o instanceof Station) {
                final Station currentStation = (Station)o;
                if (o != null) {
                    this.playStation(currentStation, n);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void onSearchMenuClicked(final View view, final int n, final Object o) {
        try {
            final PopupMenu popupMenu = new PopupMenu(this.getContext(), view);
            popupMenu.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());
            // setForceShowIcon needs API level 29 (Q), so on older devices the menu items show
            // without icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupMenu.setForceShowIcon(true);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem menuItem) {
                    try {
                        // The same guard as the favorite tap; the menu acts on the row's Station
                        // object, and n is only checked against the size of the full list.
                        if (n != -1 && GenreStationsFragment.this.stations.size() > n && o instanceof Station) {
                            final Station station = (Station)o;
                            if (station != null) {
                                // The not_working item sends a request for the station's stream
                                // URL through the application and shows a toast; every other item
                                // shares the station.
                                if (menuItem.getItemId() == R.id.not_working) {
                                    AppApplication.getInstance().fetchUrl(station.getUrl());
                                    Toast.makeText(GenreStationsFragment.this.getContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    try {
                                        AppApplication.getInstance().shareStation(station);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                    // The menu click is always reported as handled, also when the guard skipped it
                    // or an exception was caught.
                    return true;
                }
            });
            popupMenu.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
