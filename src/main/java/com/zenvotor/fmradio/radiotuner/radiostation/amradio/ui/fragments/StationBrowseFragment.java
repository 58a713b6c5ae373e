/*
 * Builds the home browse screen from four sections: a grid of recommended stations filled from a
 * network response, a horizontal row of recently played stations and a list of favorites, both
 * read from StationDatabase, and a fixed grid of four category tiles. onCreate registers two
 * broadcast receivers on the host activity. onCreateView inflates the layout and bindViews wires
 * and fills every section, and onResume and setUserVisibleHint reload favorites from the database.
 * A tap on a station sets it as AppApplication's current station, puts its list into PlaybackQueue
 * with the tapped index, sends play through the activity's MediaControllerCompat and opens
 * PlayerActivity. The lists fetchedStations, recentStations and favoriteStations are shared by the
 * adapters, the click handlers and the receivers, so every click position is an index into one of
 * them.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import adapters.CategoryAdapter;
import adapters.RecentListAdapter;
import adapters.SearchStationAdapter;
import app.loader.LocaleRequest;
import playback.PlaybackQueue;
import utils.NetworkUtils;
import app.storage.StationCache;
import app.model.Station;
import base.PlayerHost;
import app.database.StationDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationBrowseFragment extends Fragment implements SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchMenuListener, SearchStationAdapter.SearchFavoriteListener, View.OnClickListener, RecentListAdapter.RecentClickListener, RecentListAdapter.RecentLongClickListener {

    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView categoryRecycler, recentRecycler;
    private View rootView;
    private RecyclerView recommendedRecycler;
    /**
     * Holds the LocaleRequest built by the latest fetchStations call. Each call replaces it with a
     * new request and callback.
     */
    private LocaleRequest stationFetcher;
    /**
     * Created in onCreate, or lazily in loadRecentStations and addFavoriteStation. Every read here
     * opens it, queries it and closes it again.
     */
    public StationDatabase stationDatabase;
    private TextView refreshTextView;
    private ProgressBar loader;
    private RecyclerView favoriteRecycler;
    private TextView recentTitle;
    LinearLayout refreshLayout;
    LinearLayout browseLayout;
    RecentListAdapter recommendedAdapter;
    /**
     * Recommended stations. bindViews gives recommendedAdapter an empty list, and onSuccess points
     * this field at a new parsed list before handing that list to the adapter, so onRecentClicked
     * indexes the latest parse.
     */
    private List fetchedStations;
    private JSONObject response;
    private JSONArray stationArray;
    private LinearLayout recommendedLayout;
    /**
     * Four parallel lists: index i in each one describes the same category tile, so all four must
     * get their entries in the same order.
     */
    private List categoryTitles, categoryLabels, categoryImages, categoryIcons;
    private RelativeLayout favHeadingLayout;
    private TextView favTitle;

    /**
     * Value of "success" in the last parsed response. Only 1 leads to station parsing.
     */
    private int success;
    /**
     * Backing list for the favorites adapter. loadFavorites swaps in a new list on every call, and
     * removeFavoriteStation and addFavoriteStation change it in place.
     */
    private List favoriteStations;
    /**
     * Filled by loadRecentStations. Long-click positions from the recent row are indexes into this
     * list.
     */
    private List recentStations;
    private SearchStationAdapter favoriteAdapter;
    RecentListAdapter recentAdapter;
    GridLayoutManager categoryLayoutManager;

    private ImageView recentDeleteButton, favDeleteButton;
    /**
     * Both receivers live from onCreate to onDestroy, longer than the view, so their handlers can
     * run while no view is bound.
     */
    private FavoriteStationReceiver favoriteReceiver;
    private RecentStationReceiver recentReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receivers are registered on the host activity and stay registered until onDestroy.
        // They call into this fragment even while its view does not exist.
        // A pager page is created before it is added (fragment 1.2.5), so the host, not
        // isAdded(), is checked here.
        if (getActivity() != null) {
            if (stationDatabase == null) {
                stationDatabase = new StationDatabase(requireActivity());
            }
            IntentFilter recentFilter = new IntentFilter();
            recentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT");
            recentReceiver = new RecentStationReceiver();

            // On UPSIDE_DOWN_CAKE and later, a receiver registered at runtime must state whether
            // it is exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app
            // and the system.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                requireActivity().registerReceiver(recentReceiver, recentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                requireActivity().registerReceiver(recentReceiver, recentFilter);

            // One filter covers both favorite actions, and FavoriteStationReceiver tells them
            // apart by the intent action.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE");
            intentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE");
            favoriteReceiver = new FavoriteStationReceiver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                requireActivity().registerReceiver(favoriteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                requireActivity().registerReceiver(favoriteReceiver, intentFilter);
        }
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after process
     * death or a configuration change.
     */
    public StationBrowseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // bindViews also starts the network fetch and loads the recent, favorite and category
        // sections, so all sections fill while the view is being created.
        bindViews();

        // Retry path for the refresh prompt. When a connection exists, the browse layout comes
        // back and the fetch is rebuilt, and any exception from it is dropped. When offline, only
        // a toast is shown and the prompt stays visible.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected(requireActivity())) {
                    browseLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    try {
                        fetchStations();
                    } catch (Exception e) {
                    }
                } else
                    Toast.makeText(requireActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    /**
     * Unregisters both receivers from the host activity. If the first call throws, the second is
     * skipped, and the catch only prints the stack trace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            requireActivity().unregisterReceiver(recentReceiver);
            requireActivity().unregisterReceiver(favoriteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchStationClicked(View view, int position, Object item) {
        // Clicks are ignored once the fragment is detached, because playStation needs the
        // activity.
        if (isAdded()) {
            // position is checked against favoriteStations because the favorites adapter is built over
            // that list.
            if (position != RecyclerView.NO_POSITION && favoriteStations.size() > position) {
                if (item instanceof Station) {
                    Station s = (Station) item;
                    if (s != null) {
                        // position doubles as the queue index, because playStation queues
                        // favoriteStations itself.
                        playStation(s, position);
                    }
                }
            }
        }
    }

    @Override
    public void onSearchFavoriteClicked(View view, int position, Object item) {
        // The outer catch also absorbs a null favoriteStations or a null adapter, so a heart tap
        // never crashes the screen.
        try {
            if (position != RecyclerView.NO_POSITION && favoriteStations.size() > position) {
                if (item instanceof Station) {
                    Station s = (Station) item;
                    if (s != null) {
                        try {
                            // Heart taps toggle favorite state. Only removal
                            // updates the local list here. Additions reach it only through
                            // addFavoriteStation or a reload.
                            if (AppApplication.getInstance().isStationFavorite(s)) {
                                AppApplication.getInstance().removeFavorite(s);
                                removeFavoriteStation(s);
                            } else {
                                AppApplication.getInstance().addToFavorites(s);
                            }
                        } catch (Exception e) {
                        }
                        // Redraws every row after the toggle so the list matches the new favorite
                        // state. It runs even when the toggle threw, because that exception is
                        // caught inside.
                        favoriteAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }


    @Override
    public void onRecentClicked(View view, int position) {
        try {
            // Only recommendedAdapter sends clicks here, and position is always looked
            // up in fetchedStations.
            if (position != RecyclerView.NO_POSITION && fetchedStations.size() > position) {
                if (NetworkUtils.isConnected(requireActivity())) {
                    Station s = (Station) fetchedStations.get(position);
                    try {
                        // Playback starts only when the host activity reports ready. A host that
                        // does not implement PlayerHost throws ClassCastException, which the catch
                        // prints.
                        if (((PlayerHost) requireActivity()).isReady()) {
                            AppApplication.getInstance().setCurrentStation(s);
                            // The queue gets its own copy, so a later reload of fetchedStations or
                            // replaceItems on the adapter does not change what is playing.
                            List queueCopy = new ArrayList<>();
                            queueCopy.addAll(fetchedStations);
                            PlaybackQueue.getInstance().setQueue(queueCopy);
                            // Current station and queue position are set before play() is sent, so
                            // the queue already points at the tapped station when playback begins.
                            PlaybackQueue.getInstance().setPosition(position);
                            AppApplication.getInstance().maybeShowAd(requireActivity(), "j3se05o");
                            // MediaControllerCompat.getMediaController returns null when the
                            // activity has no controller set, and the resulting
                            // NullPointerException lands in the catch below.
                            MediaControllerCompat.getMediaController(requireActivity()).getTransportControls().play();
                            startActivity(new Intent(requireActivity(), PlayerActivity.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(requireActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Looks up every view and wires the three station lists. The whole body sits in one try, so a
     * failure at any step skips every step after it, including the later section loads.
     */
    private void bindViews() {
        try {
            recommendedLayout = rootView.findViewById(R.id.iv_reco);
            categoryRecycler = rootView.findViewById(R.id.recyclerview_find_radio_stations);
            refreshLayout = rootView.findViewById(R.id.refresh_layout_text_message);
            browseLayout = rootView.findViewById(R.id.li_browse_layout);
            refreshTextView = rootView.findViewById(R.id.refresh_layout_text_view);
            emptyImage = rootView.findViewById(R.id.empty_message_iv);
            emptyText = rootView.findViewById(R.id.empty_message_tv);
            loader = rootView.findViewById(R.id.loader_search_layout);

            recentTitle = rootView.findViewById(R.id.recently_played);
            recentRecycler = rootView.findViewById(R.id.recyclerview_recently_played);
            recentDeleteButton = rootView.findViewById(R.id.toolbar_delete_recent_search_button);
            recentDeleteButton.setOnClickListener(this);

            recommendedRecycler = rootView.findViewById(R.id.recyclerview_recommended);
            // With HORIZONTAL orientation the span count is the number of rows, so recommended
            // stations fill three rows and scroll sideways.
            GridLayoutManager recentLayoutManager = new GridLayoutManager(requireActivity(), 3);
            recentLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

            recommendedRecycler.setLayoutManager(recentLayoutManager);
            // This empty list stays in recommendedAdapter until onSuccess passes a parsed list to
            // replaceItems.
            fetchedStations = new ArrayList<>();
            recommendedAdapter = new RecentListAdapter(fetchedStations);
            recommendedRecycler.setAdapter(recommendedAdapter);
            // Taps on recommended rows arrive at onRecentClicked, since this fragment is the
            // adapter's RecentClickListener.
            recommendedAdapter.setClickListener(this);

            favoriteRecycler = rootView.findViewById(R.id.recyclerview_fav_stations);
            favHeadingLayout = rootView.findViewById(R.id.id_fav_heading_rl);
            favTitle = rootView.findViewById(R.id.fav);
            favDeleteButton = rootView.findViewById(R.id.toolbar_delete_fav_search_button);
            favDeleteButton.setOnClickListener(this);

            // The fetch starts only when connected. Offline, the recommended grid is hidden and
            // the refresh prompt shown, and the prompt's click listener retries later.
            if (NetworkUtils.isConnected(requireActivity())) {
                recommendedRecycler.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                try {
                    fetchStations();
                } catch (Exception ignore) {
                }

            } else {
                recommendedRecycler.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }

            //RECENT DATA LOAD

            loadRecentStations();

            //FAVORITE DATA LOAD

            loadFavorites();

            //CATEGORIES DATA LOAD
            setupCategories();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the favorites section from the database on every call. A fresh list gets all stored
     * favorites and, if it is not empty, a new adapter is built over it with all three listeners.
     * An empty result only updates visibility.
     */
    private void loadFavorites() {
        try {
            stationDatabase.open();
            favoriteStations = new ArrayList<>();
            // favoriteStations is a new list from here on, so earlier adapters and PlaybackQueue
            // keep their old list.
            favoriteStations.addAll(stationDatabase.getFavorites());
            stationDatabase.close();
            if (favoriteStations != null && favoriteStations.size() > 0) {
                Log.e("DataRadio", favoriteStations + "");
                favoriteRecycler.setVisibility(View.VISIBLE);
                favoriteAdapter = new SearchStationAdapter(favoriteStations);
                favoriteRecycler.setAdapter(favoriteAdapter);
                favoriteRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
                favTitle.setVisibility(View.VISIBLE);
                // The favorites delete button is hidden every time the list is rebuilt.
                favDeleteButton.setVisibility(View.GONE);
                favoriteAdapter.setFavoriteListener(this);
                favoriteAdapter.setItemClickListener(this);
                favoriteAdapter.setMenuListener(this);
                favoriteAdapter.notifyDataSetChanged();
            } else updateFavoriteVisibility();
        } catch (Exception e) {
            Log.e("DataRadio", e + "");
        }
    }

    /**
     * Plays a favorite. Unlike the recent and recommended paths, the queue gets favoriteStations
     * itself rather than a copy, so later changes to that list also show up in the queue.
     */
    private void playStation(Station s, int p) {
        try {
            if (isAdded()) {
                // Without a connection only a toast is shown, and no state changes.
                if (NetworkUtils.isConnected(requireActivity())) {
                    if (((PlayerHost) requireActivity()).isReady()) {
                        AppApplication.getInstance().setCurrentStation(s);
                        PlaybackQueue.getInstance().setQueue(favoriteStations);
                        PlaybackQueue.getInstance().setPosition(p);
                        AppApplication.getInstance().maybeShowAd(requireActivity(), "j3se05o");
                        MediaControllerCompat.getMediaController(requireActivity()).getTransportControls().play();
                        startActivity(new Intent(requireActivity(), PlayerActivity.class));
                    }
                } else {
                    Toast.makeText(requireActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first favorite whose URL equals the given station's URL. TextUtils.equals treats
     * two null URLs as equal. For example, with [A(url1), B(url2)] and a station with url2, i = 1
     * matches, that row is removed and the loop stops.
     */
    private void removeFavoriteStation(Station s) {
        Log.e("DataRadio", "Remove");
        if (favoriteStations != null) {
            if (favoriteStations.size() > 0) {
                for (int i = 0; i < favoriteStations.size(); i++) {
                    if (favoriteStations.get(i) instanceof Station) {
                        Station station = (Station) favoriteStations.get(i);
                        if (TextUtils.equals(s.getUrl(), station.getUrl())) {
                            // The adapter receives the list so that it can remove index i from the
                            // same list it displays and update its rows.
                            favoriteAdapter.removeItemAt(i, favoriteStations);
                            break;
                        }
                    }
                }
            }
            // Runs after any removal so an emptied list hides the whole favorites section.
            updateFavoriteVisibility();
        }
    }

    /**
     * Attaches the favorites adapter when the view exists and the fragment is added, and does
     * nothing otherwise. The adapter is built only once, and a layout manager only when the
     * recycler has none.
     */
    private void setupFavoriteList() {
        if (favoriteRecycler != null && isAdded()) {
            // When no adapter exists yet, favoriteStations is kept as it is and the
            // adapter is built over that list.
            if (favoriteAdapter == null) {
                favoriteAdapter = new SearchStationAdapter(favoriteStations);
                favoriteAdapter.setFavoriteListener(this);
                favoriteAdapter.setItemClickListener(this);
                favoriteAdapter.setMenuListener(this);
            }
            updateFavoriteVisibility();
            if (favoriteRecycler.getLayoutManager() == null) {
                favoriteRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
            }
            favoriteRecycler.setAdapter(favoriteAdapter);
        }
    }

    /**
     * Fills the four category lists in the same order (country, genre, language, frequency) and
     * shows them in a grid. Each tile takes its title, label, image and icon from the same index.
     */
    private void setupCategories() {
        try {
            categoryTitles = new ArrayList<>();
            categoryLabels = new ArrayList<>();
            categoryImages = new ArrayList<>();
            categoryIcons = new ArrayList<>();

            categoryIcons.add(R.drawable.country);
            categoryIcons.add(R.drawable.genre_orig);
            categoryIcons.add(R.drawable.lang);
            categoryIcons.add(R.drawable.network);

            categoryTitles.add(getResources().getString(R.string.by_country));
            categoryTitles.add(getResources().getString(R.string.by_genre));
            categoryTitles.add(getResources().getString(R.string.by_language));
            categoryTitles.add(getResources().getString(R.string.by_frequency));

            categoryLabels.add(getResources().getString(R.string.country));
            categoryLabels.add(getResources().getString(R.string.geners));
            categoryLabels.add(getResources().getString(R.string.languages));
            categoryLabels.add(getResources().getString(R.string.frequency));

            categoryImages.add(R.drawable.countryimage);
            categoryImages.add(R.drawable.genre);
            categoryImages.add(R.drawable.language_icons);
            categoryImages.add(R.drawable.frequency_icon);

            // Landscape uses four columns, so all four tiles sit on one row. Portrait uses two
            // columns, which gives a 2×2 grid.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                categoryLayoutManager = new GridLayoutManager(requireActivity(), 4);
            else categoryLayoutManager = new GridLayoutManager(requireActivity(), 2);
            categoryLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            CategoryAdapter categoryAdapter = new CategoryAdapter(categoryTitles, categoryLabels, categoryImages, categoryIcons, requireActivity());
            categoryRecycler.setLayoutManager(categoryLayoutManager);
            categoryRecycler.setAdapter(categoryAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the recent row from the database, but only while the recycler exists. When the
     * stored count is zero, the header, delete button and row are hidden and recentStations stays
     * empty. Exceptions are dropped silently.
     */
    private void loadRecentStations() {
        try {
            if (recentRecycler != null) {
                recentStations = new ArrayList<>();
                if (stationDatabase == null) stationDatabase = new StationDatabase(requireActivity());
                stationDatabase.open();
                if (stationDatabase.getRecentCount() > 0) {
                    recentTitle.setVisibility(View.VISIBLE);
                    recentRecycler.setVisibility(View.VISIBLE);
                    recentDeleteButton.setVisibility(View.VISIBLE);
                    // recentStations and the adapter below each get their own getRecent result.
                    // Long-click positions from the adapter are used as indexes into
                    // recentStations.
                    recentStations.addAll(stationDatabase.getRecent());
                    // One span in HORIZONTAL orientation makes a single row that scrolls sideways.
                    GridLayoutManager recentLayoutManager = new GridLayoutManager(requireActivity(), 1);
                    recentLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                    recentRecycler.setLayoutManager(recentLayoutManager);
                    recentAdapter = new RecentListAdapter(stationDatabase.getRecent());
                    recentRecycler.setAdapter(recentAdapter);
                    // Only a long-click listener is set on this adapter, so a long press is what
                    // plays a recent station.
                    recentAdapter.setLongClickListener(this);
                    recentAdapter.notifyDataSetChanged();
                } else {
                    recentTitle.setVisibility(View.GONE);
                    recentDeleteButton.setVisibility(View.GONE);
                    recentRecycler.setVisibility(View.GONE);
                }
                stationDatabase.close();
            }
        } catch (Exception ignore
        ) {
        }
    }

    /**
     * Shows the favorites list when it has items, and hides the list, title and delete button when
     * it is empty. The title is never made visible here. A null favoriteStations throws, and the
     * catch prints it.
     */
    private void updateFavoriteVisibility() {
        try {
            if (favoriteStations.size() > 0) {
                favoriteRecycler.setVisibility(View.VISIBLE);
            } else {
                favoriteRecycler.setVisibility(View.GONE);
                favTitle.setVisibility(View.GONE);
                favDeleteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a LocaleRequest whose callback drives the recommended section. onStart shows the
     * loader, onError shows the refresh prompt, and onSuccess parses the response into Station
     * objects.
     */
    private void fetchStations() {
        stationFetcher = new LocaleRequest(new LocaleRequest.LocaleCallback() {
            @Override
            public void onStart() {
                // The loader and grid change only while the fragment is added. A call after detach
                // leaves the views alone.
                if (isAdded()) {
                    if (loader != null) loader.setVisibility(View.VISIBLE);
                    if (recommendedRecycler != null)
                        recommendedRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                // There is no isAdded check here. getString on a detached fragment throws
                // IllegalStateException, and the empty catch absorbs it.
                try {
                    if (loader != null) loader.setVisibility(View.GONE);
                    emptyImage.setImageResource(R.drawable.ic_refresh);
                    emptyText.setText(getString(R.string.no_data));
                    recommendedRecycler.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onSuccess(String s) {
                try {
                    if (loader != null) loader.setVisibility(View.GONE);
                    if (recommendedRecycler != null)
                        recommendedRecycler.setVisibility(View.VISIBLE);
                    // A null or empty body gets the same refresh prompt as a parse error.
                    if (s != null && s.length() != 0) {

                        try {
                            response = new JSONObject(s);
                            // getInt throws JSONException when "success" is missing or not a
                            // number, which leads to the catch that shows the refresh prompt.
                            success = response.getInt("success");
                            // The message value is read but not kept, so a missing "message" key
                            // also throws JSONException and shows the prompt.
                            response.getString("message");
                            // Expected shape: success 1, a "data" object and a "station_data"
                            // array. A missing "data" or "station_data" ends parsing quietly,
                            // without the refresh prompt.
                            if (success == 1) {
                                if (response.has("data")) {
                                    JSONObject dataObject = response.getJSONObject("data");
                                    if (dataObject.has("station_data")) {
                                        recommendedLayout.setVisibility(View.VISIBLE);

                                        fetchedStations = new ArrayList<>();
                                        stationArray = dataObject.getJSONArray("station_data");
                                        // Every entry must carry all seven string keys. A missing
                                        // key in any entry throws JSONException, so no entry of
                                        // that response reaches the cache or the adapter.
                                        for (int i = 0; i < stationArray.length(); i++) {
                                            JSONObject station = stationArray.getJSONObject(i);

                                            Station parsedStation = new Station();
                                            parsedStation.setStId(station.getString("st_id"));
                                            parsedStation.setName(station.getString("name"));
                                            parsedStation.setImage(station.getString("image"));
                                            parsedStation.setGenre(station.getString("genre"));
                                            parsedStation.setRegion(station.getString("region"));
                                            parsedStation.setLink(station.getString("st_link"));
                                            parsedStation.setCountry(station.getString("country_name"));

                                            fetchedStations.add(parsedStation);
                                        }

                                        // An empty station_data array leaves the cache and the
                                        // adapter's rows as they were.
                                        if (fetchedStations.size() > 0) {
                                            if (fetchedStations != null) {
                                                // The same list object goes to StationCache and to
                                                // the adapter, and the fetchedStations field already
                                                // points at it.
                                                StationCache.getInstance().save(fetchedStations);
                                                recommendedAdapter.replaceItems(fetchedStations);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A success value other than 1 hides the whole browse layout, not
                                // just the recommended grid, and shows the refresh prompt.
                                emptyImage.setImageResource(R.drawable.ic_refresh);
                                emptyText.setText(getString(R.string.no_data));
                                browseLayout.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            emptyImage.setImageResource(R.drawable.ic_refresh);
                            emptyText.setText(getString(R.string.no_data));
                            recommendedRecycler.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyImage.setImageResource(R.drawable.ic_refresh);
                        emptyText.setText(getString(R.string.no_data));
                        recommendedRecycler.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyImage.setImageResource(R.drawable.ic_refresh);
                    emptyText.setText(getString(R.string.no_data));
                    recommendedRecycler.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Plays a recently played station on long press, using a copy of recentStations as the queue
     * and position as its index.
     */
    @Override
    public void onRecentLongClicked(View view, int position) {

        if (NetworkUtils.isConnected(requireActivity())) {
            // position must be a valid index into recentStations. get() runs before the try, so a bad
            // index is not caught here.
            Station s = (Station) recentStations.get(position);
            try {
                if (((PlayerHost) requireActivity()).isReady()) {
                    AppApplication.getInstance().setCurrentStation(s);
                    List queueCopy = new ArrayList<>();
                    queueCopy.addAll(recentStations);
                    // The queue gets its own copy, so clearing recentStations from the delete
                    // dialog does not empty the playing queue.
                    PlaybackQueue.getInstance().setQueue(queueCopy);
                    PlaybackQueue.getInstance().setPosition(position);
                    AppApplication.getInstance().maybeShowAd(requireActivity(), "j3se05o");
                    MediaControllerCompat.getMediaController(requireActivity()).getTransportControls().play();
                    startActivity(new Intent(requireActivity(), PlayerActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(requireActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the row's overflow menu for a favorite, anchored to the row view. setForceShowIcon
     * exists only from API level Q, so the icons are forced only there.
     */
    @Override
    public void onSearchMenuClicked(View view, int position, Object item) {
        try {
            PopupMenu popup = new PopupMenu(requireContext(), view);
            popup.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popup.getMenu());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popup.setForceShowIcon(true);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The position is checked again when a menu item is chosen, because the
                    // favorites list may have shrunk while the menu was open.
                    if (position != RecyclerView.NO_POSITION && favoriteStations.size() > position) {
                        if (item instanceof Station) {
                            Station s = (Station) item;
                            if (s != null) {
                                // "Not working" passes the station's URL to
                                // AppApplication.fetchUrl and shows a confirmation toast. Every
                                // other menu item shares the station.
                                if (menuItem.getItemId() == R.id.not_working) {
                                    AppApplication.getInstance().fetchUrl(s.getUrl());
                                    Toast.makeText(requireContext(), s.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        AppApplication.getInstance().shareStation(s);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // Returning true marks the click as handled for every item, including when the
                    // checks above failed.
                    return true;
                }
            });

            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the recent delete button opens a yes/no dialog, and only "yes" clears the
        // stored recent history.
        if (v.getId() == R.id.toolbar_delete_recent_search_button) {
            try {
                new AlertDialog.Builder(requireActivity()).setMessage(R.string.id_native_exit_ad_playing_msg_txt).setTitle("").setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            stationDatabase.open();
                            // The section is hidden only when clearRecent reports success. The
                            // database is closed and the dialog dismissed in either case, unless
                            // something threw earlier.
                            if (stationDatabase.clearRecent()) {
                                try {
                                    // Clearing recentStations keeps later long-click lookups from
                                    // reaching stations that are no longer stored.
                                    recentStations.clear();
                                    recentTitle.setVisibility(View.GONE);
                                    recentDeleteButton.setVisibility(View.GONE);
                                    recentRecycler.setVisibility(View.GONE);
                                } catch (Exception ignore) {
                                }
                            }
                            stationDatabase.close();
                            dialog.dismiss();
                        } catch (Exception ignore) {
                        }
                    }
                }).setNegativeButton(R.string.no_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each resume refreshes the recommended rows and rereads favorites from the database, so
     * favorites changed on other screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isAdded()) {
                if (recommendedAdapter != null) recommendedAdapter.notifyDataSetChanged();
                loadFavorites();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pagers call this whenever the page's visibility changes. While added, it refreshes the
     * recommended rows, or reloads recents when no recommended adapter exists yet, and then always
     * reloads favorites.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isAdded()) {
                if (recommendedAdapter != null) recommendedAdapter.notifyDataSetChanged();
                else {
                    loadRecentStations();
                }
            }
            if (isAdded()) {
                loadFavorites();
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Adds a favorite reported by broadcast. When the local list is empty and the database holds
     * more than one favorite, the whole stored set is loaded instead. For example, 3 stored gives
     * all 3, while exactly 1 stored takes the else branch and adds s alone.
     */
    private void addFavoriteStation(Station s) {
        if (favoriteStations == null) {
            favoriteStations = new ArrayList<>();
        }
        if (stationDatabase == null) {
            stationDatabase = new StationDatabase(requireActivity());
        }
        if (favoriteStations.size() == 0) {
            stationDatabase.open();
            if (stationDatabase.getFavoriteCount() > 1) {
                favoriteStations.addAll(stationDatabase.getFavorites());
            } else {
                favoriteStations.add(s);
            }
            stationDatabase.close();
        } else {
            // A non-empty list only gets s appended, with no check for a station already in the
            // list.
            favoriteStations.add(s);
        }
        updateFavoriteVisibility();
        // An existing adapter just redraws. Without one, setupFavoriteList builds it over
        // favoriteStations and attaches it.
        if (favoriteAdapter != null) favoriteAdapter.notifyDataSetChanged();
        else {
            setupFavoriteList();
        }
    }

    /**
     * Reloads the recent row whenever another screen broadcasts that a station was added to
     * recents.
     */
    public class RecentStationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String act = intent.getAction();
            // A switch on a null String throws NullPointerException, so an intent without an
            // action would fail here.
            switch (act) {
                case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT":
                    if (TextUtils.equals(act, "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT")) {
                        loadRecentStations();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the favorites section in step with broadcasts from other screens. The Station comes
     * from a serializable extra, and an intent without that extra is ignored.
     */
    public class FavoriteStationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Station s = null;
            if (intent.hasExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL")) {
                s = (Station) intent.getSerializableExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL");
            }
            if (s != null) {
                String act = intent.getAction();
                switch (act) {
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE":
                        if (TextUtils.equals(act, "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE")) {
                            // Added stations go through addFavoriteStation, which may reload the
                            // full stored set when the local list is empty.
                            addFavoriteStation(s);
                        }
                        break;
                    case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE":
                        if (TextUtils.equals(act, "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE")) {
                            // Removed stations are matched by URL, so the broadcast Station does
                            // not need to be the same object as the one in the list.
                            removeFavoriteStation(s);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
