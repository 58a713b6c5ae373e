/*
 * Lets the user type a query or pick a recent one, sends it through SearchRequest, turns the JSON
 * reply into Station objects shown in a list, and starts playback of a tapped station through
 * PlaybackQueue and the media controller before opening PlayerActivity. onCreateView binds the
 * views, may launch a search from the host's preset query, and fills the recent chips.
 * onActivityCreated then creates stationAdapter over a new empty stations list. The stations field
 * is shared by the search callback, the click handlers and the popup menu, and each successful
 * parse replaces it. StationDatabase is opened on demand in several places and closed in
 * onDestroy.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.SearchStationActivity;

import adapters.RecentListAdapter;
import adapters.StationListAdapter;

import app.network.AnalyticsTracker;

import base.PlayerHost;

import app.database.StationDatabase;

import app.recommended.SleepTimerDialog;

import app.loader.SearchRequest;

import model.RecentSearch;
import app.model.Station;

import playback.PlaybackQueue;

import utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen: remote station search results, chips for recent queries, and a horizontal row
 * built from popularStations. The result of getActivity() is cast to SearchStationActivity and to
 * PlayerHost, so the host must be both or those casts throw.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, StationListAdapter.StationClickListener, StationListAdapter.FavoriteClickListener, TextView.OnEditorActionListener, TextWatcher, RecentListAdapter.RecentClickListener, StationListAdapter.MenuClickListener {
    private ImageButton clearButton;
    private EditText searchEdit;
    private ImageButton backButton;
    private Toolbar toolbar;
    private View rootView;
    private RecyclerView searchResultsRecycler;
    private LinearLayout emptyLayout;
    private TextView trendingLabel;
    private TextView recentLabel;
    private ProgressBar progressBar;
    private TextView emptyText;
    private TextView popularLabel;
    private ImageView deleteRecentButton;
    /**
     * Current search text. It is set from the trimmed edit box, a recent chip or the host's
     * preset, and reset to empty when the box is cleared. Every path that searches first requires
     * it to be non-empty.
     */
    private String query = "";
    /**
     * Each performSearch call overwrites this with a new SearchRequest.
     */
    private SearchRequest searchRequest;
    /**
     * Raw list behind the results adapter and the playback queue, so items are checked with
     * instanceof Station before use. It starts as the empty list from onActivityCreated, and each
     * successful parse assigns a newly built list to it.
     */
    private List stations;
    private StationListAdapter stationAdapter;
    private ChipGroup trendingChips;
    private ChipGroup recentChips;
    private RecyclerView popularRecycler;
    /**
     * Backs popularAdapter. onRecentClicked indexes into it and copies it into the playback queue.
     */
    private List popularStations;
    private RecentListAdapter popularAdapter;
    /**
     * Opened by whichever of onCreate, performSearch or refreshRecentSearches first finds it null,
     * and closed in onDestroy.
     */
    private StationDatabase stationDatabase;

    private void updateResults() {

    }

    /**
     * Toggles the favourite state of the tapped result. Position -1, a position past the end of
     * the list and a non-Station item are all ignored. Exceptions from the favourite calls are
     * swallowed, but the adapter is still notified, so the row redraws either way.
     */
    @Override
    public void onFavoriteClicked(View view, final int position) {
        try {

            if (position != -1 && stations.size() > position) {
                if (stations.get(position) instanceof Station) {
                    Station station = (Station) stations.get(position);
                    if (station != null) {
                        try {
                            if (AppApplication.getInstance().isStationFavorite(station)) {
                                AppApplication.getInstance().removeFavorite(station);
                            } else {
                                AppApplication.getInstance().addToFavorites(station);
                            }
                        } catch (Exception e) {
                        }
                        stationAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an item from the horizontal popularStations row. A copy of the whole row becomes the
     * playback queue, with the tapped index as current, so the queue covers that row. Nothing
     * happens when the host's player is not ready. When offline, a toast is shown instead.
     */
    @Override
    public void onRecentClicked(View view, final int position) {
        if (NetworkUtils.isConnected(getActivity())) {
            Station station = (Station) popularStations.get(position);
            try {
                // A host that is not a PlayerHost makes this cast throw; the exception is caught
                // and printed, and nothing plays.
                if (((PlayerHost) getActivity()).isPlayerReady()) {
                    AppApplication.getInstance().setCurrentStation(station);
                    // A new ArrayList receives the row's elements, so structural changes to
                    // popularStations afterwards do not touch this list.
                    List list = new ArrayList();
                    list.addAll(popularStations);
                    PlaybackQueue.getInstance().setStations(list);
                    PlaybackQueue.getInstance().setCurrentIndex(position);
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                    AppApplication.getInstance().getAnalyticsTracker().setSource("Search");
                    Intent displayIntent = new Intent(getActivity(), PlayerActivity.class);
                    SearchFragment.this.startActivity(displayIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays a tapped search result. It needs a connection and a ready player. The current station
     * and the queue are set before play() is sent. An ad check then runs with a fixed key, and
     * PlayerActivity is opened.
     */
    @Override
    public void onStationClicked(View view, final int position) {
        if (NetworkUtils.isConnected(getActivity())) {


            if (stations.get(position) instanceof Station) {
                Station station = (Station) stations.get(position);
                try {
                    if (((PlayerHost) getActivity()).isPlayerReady()) {
                        AppApplication.getInstance().setCurrentStation(station);
                        // Hands over stations itself rather than a copy, unlike onRecentClicked.
                        PlaybackQueue.getInstance().setStations(stations);
                        PlaybackQueue.getInstance().setCurrentIndex(position);
                        AppApplication.getInstance().getAnalyticsTracker().setSource("Search");
                        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        AppApplication.getInstance().maybeShowAd(getActivity(), "j3se05o");
                        Intent displayIntent = new Intent(getActivity(), PlayerActivity.class);
                        SearchFragment.this.startActivity(displayIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores the query as a recent search, then builds a SearchRequest whose callback drives the
     * view state: onStart shows the spinner, onError shows the empty layout, and onSuccess parses
     * the reply. Failures while opening the database or storing the recent search are swallowed,
     * so the request is still built.
     */
    public void performSearch() {
        try {
            if (stationDatabase == null) {
                stationDatabase = new StationDatabase(getActivity());
                stationDatabase.open();
            }
            // Every caller in this class checks that query is non-empty first, so no blank entry
            // is stored from here.
            AppApplication.getInstance().addRecentSearch(query);
        } catch (Exception e) {
        }
        searchRequest = new SearchRequest(query, new SearchRequest.SearchCallback() {
            @Override
            public void onStart() {
                // Views are only touched while isAdded() holds.
                if (isAdded()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (searchResultsRecycler != null) {
                        searchResultsRecycler.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError() {
                // Hides the spinner and the list and shows the empty layout. Any exception from
                // touching the views is caught and dropped.
                try {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (searchResultsRecycler != null) {
                        searchResultsRecycler.setVisibility(View.GONE);
                    }
                    emptyLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(String response) {

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (searchResultsRecycler != null) {
                    searchResultsRecycler.setVisibility(View.VISIBLE);
                }
                // For example, {"success":1,"message":"ok","data":[...]} takes case 1. A null or
                // zero-length body goes to the else branch and shows emptyLayout.
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("success");
                        String message = jsonObject.getString("message");
                        Toast toast;
                        switch (status) {
                            case 1:
                                if (jsonObject.has("data")) {

                                    Object object = jsonObject.get("data");
                                    if (object instanceof JSONArray) {
                                        JSONArray stationsArray = jsonObject.getJSONArray("data");
                                        // An empty array does not clear the results. The previous
                                        // list stays in place and visible, and only the server
                                        // message is toasted.
                                        if (stationsArray.length() > 0) {
                                            List parsed = new ArrayList();
                                            // All seven keys are required for each entry. One
                                            // missing key throws JSONException, the loop stops,
                                            // and stations and the adapter keep the previous list.
                                            for (int i = 0; i < stationsArray.length(); i++) {
                                                JSONObject stationObject = stationsArray.getJSONObject(i);
                                                Station station = new Station();
                                                station.setStationId(stationObject.getString("st_id"));
                                                station.setName(stationObject.getString("name"));
                                                station.setImage(stationObject.getString("image"));
                                                station.setGenre(stationObject.getString("genre"));
                                                station.setRegion(stationObject.getString("region"));
                                                station.setLink(stationObject.getString("st_link"));
                                                station.setCountryName(stationObject.getString("country_name"));
                                                parsed.add(station);
                                            }
                                            stations = parsed;
                                            searchResultsRecycler.setVisibility(View.VISIBLE);
                                            if (stations != null) {
                                                if (stations.size() > 0)
                                                    updateResults();
                                            }
                                            // stationAdapter is only created in onActivityCreated,
                                            // so it can still be null when a response arrives.
                                            if (stationAdapter != null)
                                                stationAdapter.replaceItems(stations);
                                            searchResultsRecycler.setVisibility(View.VISIBLE);
                                            emptyLayout.setVisibility(View.GONE);
                                            // Preselect the first result when nothing is playing yet.
                                            if (AppApplication.getInstance().getCurrentStation() == null) {
                                                // stations cannot be empty here, because the array
                                                // length was checked above, so get(0) has an
                                                // element.
                                                if (stations.get(0) instanceof Station) {
                                                    Station station = (Station) stations.get(0);
                                                    // The current station is set even when the player is
                                                    // not ready. play() is sent only when it is ready.
                                                    AppApplication.getInstance().setCurrentStation(station);
                                                    try {
                                                        if (((PlayerHost) SearchFragment.this.getActivity()).isPlayerReady()) {
                                                            MediaControllerCompat.getMediaController(SearchFragment.this.getActivity()).getTransportControls().play();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    } else if (object instanceof String && jsonObject.getString("data").length() == 0) {
                                        AnalyticsTracker.getInstance().logEmptySearch(query);
                                        searchResultsRecycler.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Every path through case 1 ends here, so it never falls into case
                                // 0.
                                return;
                            // Status 0 is reported to analytics, and the
                            // server message is shown as a toast.
                            case 0:
                                searchResultsRecycler.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                // This is the only line that writes emptyText, so the fixed text
                                // remains for every later empty state.
                                emptyText.setText("No data found");
                                AnalyticsTracker.getInstance().logEmptySearch(query);
                                toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                toast.show();
                                return;
                            // Any other value, such as 2, keeps the spinner hidden and the list
                            // visible as set at the top of onSuccess.
                            default:
                                return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    boolean isConnected = NetworkUtils.isConnected(SearchFragment.this.getActivity());
                    // A null or empty body hides the list and shows the empty layout, and tapping
                    // that layout retries through onClick.
                    searchResultsRecycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Creates the results adapter over a new empty stations list and registers this fragment for
     * item, favourite and menu taps. It then shows the empty layout and hides the list. If a
     * search started in onCreateView has already assigned stations, that list is replaced here by
     * the empty one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            // Tapping the empty layout retries the search in onClick.
            emptyLayout.setOnClickListener(this);
            searchResultsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            stations = new ArrayList<>();
            stationAdapter = new StationListAdapter(stations);
            stationAdapter.setItemClickListener(this);
            stationAdapter.setFavoriteListener(this);
            stationAdapter.setMenuListener(this);
            searchResultsRecycler.setAdapter(stationAdapter);
            emptyLayout.setVisibility(View.VISIBLE);
            searchResultsRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on the options menu and opens the database early, so refreshRecentSearches in
     * onCreateView finds it ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (stationDatabase == null) {
            stationDatabase = new StationDatabase(getActivity());
            stationDatabase.open();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Inflates the menu resource. onOptionsItemSelected reacts to action_sort and action_timer,
     * and does nothing for action_search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.country_favorite_fragment_menu, menu);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Binds the views, wires the listeners and the horizontal popular row, then searches at once
     * if the host holds a non-empty preset query. Finally it focuses the edit box and rebuilds the
     * recent chips.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        backButton = (ImageButton) toolbar.findViewById(R.id.toolbar_back_btn);
        searchEdit = (EditText) toolbar.findViewById(R.id.toolbar_search_edt);
        clearButton = (ImageButton) toolbar.findViewById(R.id.toolbar_clear_btn);
        clearButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.colorAccent));
        searchEdit.setOnEditorActionListener(this);
        // As a TextWatcher, this fragment also receives onTextChanged for programmatic setText
        // calls, such as the preset query below and chip taps.
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        trendingChips = (ChipGroup) rootView.findViewById(R.id.trending_search_cp);
        recentChips = (ChipGroup) rootView.findViewById(R.id.trending_search_re);
        popularRecycler = (RecyclerView) rootView.findViewById(R.id.popular_stations_rv);
        popularRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        popularStations = new ArrayList<>();
        popularAdapter = new RecentListAdapter(popularStations);
        popularRecycler.setAdapter(popularAdapter);

        popularAdapter.setClickListener(this);
        searchResultsRecycler = (RecyclerView) rootView.findViewById(R.id.search_stations_recycler_view);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.refresh_layout_text_message);
        deleteRecentButton = (ImageView) rootView.findViewById(R.id.toolbar_delete_recent_search_button);
        trendingLabel = (TextView) rootView.findViewById(R.id.trending_tv);

        popularLabel = (TextView) rootView.findViewById(R.id.popular_tv);
        emptyText = (TextView) rootView.findViewById(R.id.empty_tv);

        recentLabel = (TextView) rootView.findViewById(R.id.recentserch_tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loader_search_layout);

        searchResultsRecycler.setFocusable(true);

        // The search starts before onActivityCreated runs, so its reply may find stationAdapter
        // still null.
        if (((SearchStationActivity) getActivity()).getSearchQuery() != null) {
            String searchQuery = ((SearchStationActivity) getActivity()).getSearchQuery();
            if (!searchQuery.isEmpty()) {
                query = searchQuery;
                searchEdit.setText(searchQuery);
                clearButton.setVisibility(View.VISIBLE);
                performSearch();
            }
        }

        // Asks for confirmation first. Yes clears the stored recent searches and hides the recent
        // label, the delete button and all chips. No only dismisses the dialog.
        deleteRecentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.recent_search_delete_all_dialog_msg).setTitle(R.string.recent_delete_all_dialog_title).setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppApplication.getInstance().clearRecentSearches();
                            recentLabel.setVisibility(View.GONE);
                            deleteRecentButton.setVisibility(View.GONE);
                            recentChips.removeAllViews();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.no_txt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        if(searchEdit!=null){
            searchEdit.requestFocus();
        }

        // Runs after every view is bound, because it touches recentChips, recentLabel and
        // deleteRecentButton.
        refreshRecentSearches();

        return rootView;

    }

    /**
     * Closes the database; the field keeps the closed instance rather than being reset to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stationDatabase != null) {
            stationDatabase.close();
        }
    }


    /**
     * action_sort asks the application to sort stations, and action_timer shows SleepTimerDialog
     * under the child fragment manager. Every path then returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_sort) {
            try {
                AppApplication.getInstance().sortStations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (menuItem.getItemId() == R.id.action_search) {

        } else if (menuItem.getItemId() == R.id.action_timer) {
            SleepTimerDialog sleepTimerDialog = new SleepTimerDialog();
            sleepTimerDialog.show(getChildFragmentManager(), sleepTimerDialog.getTag());
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Handles the back button, the empty layout as a retry target and the clear button. Views with
     * other ids match no case and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.toolbar_back_btn:
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.refresh_layout_text_message:
                // A retry needs both a connection and a non-empty query. Otherwise the tap is
                // ignored without feedback.
                if (NetworkUtils.isConnected(getActivity()) && query.length() != 0) {
                    performSearch();
                }
                break;

            case R.id.toolbar_clear_btn:
                query = "";
                // setText("") also fires onTextChanged with empty text, which hides the clear
                // button, rebuilds the recent chips and hides the results list.
                searchEdit.setText("");
                if (stationAdapter != null) {
                    // The adapter is emptied only when it and stations both report items.
                    if (stationAdapter.getItemCount() > 0) {
                        if (stations != null && stations.size() != 0) {
                            stationAdapter.replaceItems(new ArrayList<>());
                        }
                    }
                }
                break;

        }

    }

    /**
     * Runs for any editor action or key event from the search box without checking the action id,
     * and always returns true to consume it. The text is trimmed, so "  jazz " searches for
     * "jazz". Text made only of spaces trims to empty, and nothing is searched.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        Log.e("testOffer", "Search");
        query = searchEdit.getText().toString().trim();
        if (NetworkUtils.isConnected(getActivity()) && query.length() != 0) {
            performSearch();
        }


        return true;

    }


    /**
     * Empty text resets query, hides the clear button, rebuilds the recent chips, and empties and
     * hides the results. Any other text only shows the clear button. Typing alone therefore never
     * searches or updates query.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (charSequence.length() == 0) {
            query = "";
            clearButton.setVisibility(View.GONE);
            refreshRecentSearches();
            if (stationAdapter != null) {
                if (stationAdapter.getItemCount() > 0) {
                    if (stations != null && stations.size() != 0) {
                        stationAdapter.replaceItems(new ArrayList<>());
                    }
                }
            }
            searchResultsRecycler.setVisibility(View.GONE);

        } else
            clearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the per-row popup menu. not_working passes the station's URL to fetchUrl and toasts
     * its name. Any other item shares the station. The position is checked when an item is picked,
     * against whatever list stations holds at that moment.
     */
    @Override
    public void onMenuClicked(View view, final int position) {
        try {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());
            // setForceShowIcon exists only from API 29, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                popupMenu.setForceShowIcon(true);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    try {
                        if (position != -1 && stations.size() > position) {
                            if (stations.get(position) instanceof Station) {
                                Station station = (Station) stations.get(position);
                                if (station != null) {
                                    if (item.getItemId() == R.id.not_working) {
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds the recent-search chips from the database. Old chips are removed first, so repeated
     * calls do not duplicate them. Then one chip is added for each stored entry. With no stored
     * entries, the label and delete button are hidden. Any exception is swallowed, leaving
     * whatever chips were already added.
     */
    public void refreshRecentSearches() {
        try {
            // When getActivity() returns null, nothing is touched.
            if (getActivity() == null) {
                return;
            }
            if (stationDatabase == null) {
                stationDatabase = new StationDatabase(getActivity());
                stationDatabase.open();
            }
            if (recentChips != null)
                recentChips.removeAllViews();
            if (stationDatabase.getRecentSearchCount() > 0) {
                recentLabel.setVisibility(View.VISIBLE);
                deleteRecentButton.setVisibility(View.VISIBLE);
                List<RecentSearch> recentSearchList = stationDatabase.getRecentSearches();
                if (recentSearchList != null) {
                    int id = 1;
                    for (final RecentSearch recentSearch : recentSearchList) {
                        Chip chip = new Chip(recentChips.getContext());
                        chip.setText(recentSearch.getQuery());
                        // Ids run 1, 2, 3 and so on in list order, and restart at 1 on each
                        // rebuild.
                        chip.setId(id++);
                        chip.setTextColor(getActivity().getResources().getColor(R.color.search_text_lm));
                        chip.setChipBackgroundColor(getActivity().getResources().getColorStateList(R.color.browser_actions_bg_grey));
                        chip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Setting the text fires onTextChanged with non-empty text, which
                                // only shows the clear button. The search itself starts below, and
                                // query takes the chip text untrimmed.
                                searchEdit.setText(chip.getText().toString());
                                searchEdit.setSelection(chip.getText().length());
                                searchEdit.requestFocus();
                                // Stops before hiding the keyboard and searching if the fragment
                                // has no activity or the activity is finishing.
                                if (getActivity() == null || getActivity().isFinishing())
                                    return;
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                                if (NetworkUtils.isConnected(getActivity()) && chip.getText().toString().length() != 0) {
                                    query = chip.getText().toString();
                                    performSearch();

                                }
                            }
                        });
                        recentChips.addView(chip);
                    }
                }
            } else {
                recentLabel.setVisibility(View.GONE);
                deleteRecentButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


}
