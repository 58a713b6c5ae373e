/*
 * Shows the user's favourite stations in a vertical list loaded from the station database, and
 * keeps that list in step with favourite add and remove broadcasts. A receiver is registered once
 * the activity exists. It routes the two broadcast actions to onFavoriteAdded and
 * onFavoriteRemoved, which edit the shared stations list. The adapter draws its rows straight from
 * that same list, so every list change has to be paired with an adapter notification. Tapping a
 * row hands the list and the tapped position to the playback queue, starts playback through the
 * activity's media controller and opens the player screen. updateEmptyState switches between the
 * empty placeholder and the list according to the list size.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import app.database.StationDatabase;
import base.PlayerHost;
import app.model.Station;
import playback.PlaybackQueue;
import utils.ImageLoader;
import utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FavoritesFragment extends Fragment implements View.OnClickListener {

    /**
     * Source label given to the analytics tracker when playback starts from this screen.
     */
    private static final String MEDIA_FAVOURITES = "Favourite"; //NO I18N

    private FavoriteUpdateReceiver favoriteReceiver;

    private View rootView;

    private LinearLayout emptyLayout;

    private RecyclerView recyclerView;

    private StationAdapter adapter;

    /**
     * Raw list shared by the adapter, both broadcast handlers and the playback queue. It stays
     * null until loadFavorites or onFavoriteAdded assigns it. It can hold any object, so every
     * reader checks instanceof Station before casting an entry.
     */
    private List stations;

    /**
     * Station picked by the last row tap; it is cleared to null when any step of starting playback
     * throws.
     */
    private Station selectedStation;

    /**
     * Created in onCreate, or lazily in onFavoriteAdded if still null. Every read opens it first
     * and closes it right after.
     */
    private StationDatabase dbHelper;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity is only usable while the fragment is attached, so registration is skipped
        // otherwise.
        if (isAdded()) {
            // Both action strings must match the ones compared in
            // FavoriteUpdateReceiver.onReceive, or a matching broadcast is received but ignored.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE"); //NO I18N
            intentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE"); //NO I18N

            favoriteReceiver = new FavoriteUpdateReceiver();

            // On API 34 and later, a context-registered receiver must be given an export flag.
            // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                getActivity().registerReceiver(favoriteReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                getActivity().registerReceiver(favoriteReceiver, intentFilter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        // The null check keeps a helper that already exists instead of replacing it.
        if (dbHelper == null) {
            dbHelper = new StationDatabase(getActivity());
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and wires the list here. Rows are loaded later by
        // setUserVisibleHint, onClick or a favourite broadcast.
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        emptyLayout = rootView.findViewById(R.id.favorite_default_ll);
        recyclerView = rootView.findViewById(R.id.favorite_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver never registered,
            // which happens when registration in onActivityCreated was skipped.
            getActivity().unregisterReceiver(favoriteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        // Reloads from the database only when the list is null or empty, so this tap never adds a
        // second copy of rows already shown.
        if (v.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded()) {
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            if (isAdded()) {
                if (stations == null || stations.size() == 0) {
                    loadFavorites();
                }
            }
        }
    }

    /**
     * The first time the page becomes visible there is no adapter yet, so it loads favourites.
     * Later visits only rebind the rows, so the heart icons show the current favourite state. Any
     * exception, for example a call made before the views exist, is swallowed and has no effect.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isAdded() && isVisibleToUser) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    loadFavorites();
                }
            }
        } catch (Exception e) {
        }
    }

    public void onStart() {
        super.onStart();
        if (adapter != null && stations.size() > 0) {
            stations.get(0);
        }
    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Caches the views of one item_recycler_station_list row. It is static, so it keeps no
     * reference to the fragment.
     */
    static class StationViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView classicText;
        private TextView classicThirdText;
        private TextView countryText;
        private ImageView logoImage;
        private ImageButton favoriteButton;


        public StationViewHolder(View v) {
            super(v);

            nameText = v.findViewById(R.id.txt_name);
            classicText = v.findViewById(R.id.txt_classic);
            countryText = v.findViewById(R.id.txt_country_name);
            logoImage = v.findViewById(R.id.radio_image);
            favoriteButton = v.findViewById(R.id.img_heart);
            classicThirdText=v.findViewById(R.id.txt_classic_third);
        }
    }


    /**
     * Holds no data of its own; it reads the fragment's stations field on every call. Because of
     * this, loadFavorites builds a new adapter after it replaces the list.
     */
    private class StationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public StationAdapter() {

        }
        /**
         * Joins region and country through the set's toString and then trims the brackets. The
         * LinkedHashSet keeps region first and drops a country equal to the region. For example,
         * region "Ontario" and country "Canada" give "[Ontario, Canada]", which becomes "Ontario,
         * Canada". Region and country both "Monaco" give "Monaco". Neither value present gives "".
         */
        private String buildSubtitle(Station station) {
            Set<String> subtitleParts = new LinkedHashSet<>();

            if (!TextUtils.isEmpty(station.getRegion())) {
                subtitleParts.add(station.getRegion());
            }

            if (!TextUtils.isEmpty(station.getCountry())) {
                subtitleParts.add(station.getCountry());
            }

            if (subtitleParts.isEmpty()) {
                return "";
            }

            String formatted = subtitleParts.toString();
            return formatted.substring(1, formatted.length() - 1);
        }
        /**
         * Removes from the shared list and calls notifyItemRemoved with the same index. Both must change together
         * or later positions point at the wrong station.
         */
        public Object removeItem(int position) {
            Object removedObject = stations.remove(position);
            notifyItemRemoved(position);
            return removedObject;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // -1 is RecyclerView.NO_POSITION, meaning the row has no valid adapter position.
            if (position == -1) {
                return;
            }
            try {
                int viewType = getItemViewType(position);
                // getItemViewType always returns 11102, so every row binds as a station.
                if (viewType == 11102) {// Normal Item
                    // An entry that is not a Station leaves the recycled row showing whatever it
                    // last bound.
                    Object item = stations.get(position);

                    if (item instanceof Station) {
                        final Station radioStation = (Station) item;
                        StationViewHolder stationViewHolder = (StationViewHolder) viewHolder;
                        if (radioStation != null) {

                            stationViewHolder.nameText.setText(radioStation.getName());
                            stationViewHolder.classicText.setText(radioStation.getGenre());
                            stationViewHolder.countryText.setText(!TextUtils.isEmpty(radioStation.getCountry()) ? radioStation.getCountry() : "");
                            stationViewHolder.classicThirdText .setText(buildSubtitle(radioStation));
                            if (TextUtils.isEmpty(radioStation.getImageUrl())) {
                                stationViewHolder.logoImage.setImageResource(R.drawable.ic_station_default);
                            } else {
                                ImageLoader.getInstance().loadImage(radioStation.getImageUrl(), R.drawable.ic_station_default, stationViewHolder.logoImage);
                            }
                            // A favourite gets the filled heart and any other station gets the
                            // outline; the tint then depends on the dark-theme setting. A failure
                            // here is swallowed, so the heart keeps its old look, but the click
                            // listener below is still attached.
                            try {
                                if (AppApplication.getInstance().getApplicationContext() != null) {
                                    if (AppApplication.getInstance().isStationFavorite(radioStation)) {
                                        stationViewHolder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_24_filled);
                                        if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                            stationViewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.bordercolor));
                                        } else {
                                            stationViewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.white_color));
                                        }
                                    } else {
                                        stationViewHolder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_border_24);
                                        if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                            stationViewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.bottom_sheet_pull_over_color_dm));
                                        } else {
                                            stationViewHolder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.white_color));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            // This handler toggles the favourite state only. It edits no list;
                            // rows change only through FavoriteUpdateReceiver's handlers.
                            stationViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        /*Check if station is favorite or not and perform call*/
                                        if (AppApplication.getInstance().isStationFavorite(radioStation)) {
                                            AppApplication.getInstance().removeFavorite(radioStation);
                                        } else {
                                            AppApplication.getInstance().addToFavorites(radioStation);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });


                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View stationItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_station_list, parent, false);
            // The listener is attached once per created view. The position is looked up at click
            // time, so a recycled view reports its current row. The lookup yields -1 while the
            // view is being removed, and onStationClicked ignores that value.
            stationItemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = FavoritesFragment.this.recyclerView.getChildAdapterPosition(v);
                    FavoritesFragment.this.onStationClicked(position);
                }
            });
            return new StationViewHolder(stationItemView);
        }

        /**
         * Only reached after loadFavorites or onFavoriteAdded has assigned stations, because those
         * are the only paths that create the adapter.
         */
        public int getItemCount() {
            return stations.size();
        }

        public int getItemViewType(int position) {
            return 11102;
        }
    }


    private void onStationClicked(int position) {
        if (position == -1) {
            return;
        }
        /*Check network connection*/
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (stations.get(position) instanceof Station) {
                try {
                    selectedStation = (Station) stations.get(position);
                    // Nothing happens while the host reports the player as not ready. A host that
                    // is not a PlayerHost, or any exception in the steps below, clears
                    // selectedStation.
                    if (((PlayerHost) getActivity()).isPlayerReady()) {

                        AppApplication.getInstance().setCurrentStation(selectedStation);

                        // The queue receives this list together with the tapped index, so the
                        // queue position points at the same station as the row.
                        PlaybackQueue.getInstance().setStations(stations);
                        PlaybackQueue.getInstance().setCurrentPosition(position);
                        AppApplication.getInstance().getAnalyticsTracker().setSource(MEDIA_FAVOURITES);
                        AppApplication.getInstance().maybeShowAd(getActivity(),"j3se05o");
                        // getMediaController returns null when no controller is set on the
                        // activity. The resulting NullPointerException lands in the catch, and the
                        // player screen does not open.
                        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        startActivity(new Intent(getActivity(), PlayerActivity.class));

                    }
                } catch (Exception e) {
                    selectedStation = null;
                }

            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Removes the first entry whose id equals the removed station's id; TextUtils.equals treats
     * two null ids as equal. The removal goes through adapter.removeItem so the list and the
     * notification use the same index. The break stops after that first match.
     */
    private void onFavoriteRemoved(Station station) {
        if (stations != null) {
            if (stations.size() > 0) {
                for (int i = 0; i < stations.size(); i++) {
                    if (stations.get(i) instanceof Station) {
                        Station listedStation = (Station) stations.get(i);
                        if (TextUtils.equals(station.getId(), listedStation.getId())) {
                            adapter.removeItem(i);
                            break;
                        }
                    }
                }

            }
            if (stations.size() == 1) {
                onLastStationRemoved();
            }
            // Refreshes the placeholder for the new size, e.g. removing the only favourite leaves
            // 0 entries and shows the empty layout.
            updateEmptyState();
        }
    }


    private void onStationsNotEmpty() {

    }


    private void onLastStationRemoved() {

    }


    /**
     * Replaces stations with a new list filled from the database. If it has entries, a new adapter
     * is attached. If it is empty, only the placeholder is shown and the adapter is left
     * untouched.
     */
    private void loadFavorites() {
        dbHelper.open();

        /*Load Favorite Station*/
        stations=new ArrayList<>();

        stations.addAll(dbHelper.getFavoriteStations());

        // Closed right after the read, because each later access opens the helper again.
        dbHelper.close();


        if (stations != null && stations.size() > 0) {
            onStationsNotEmpty();
            /*Populate adapter and update in recyclerview*/
            adapter = new StationAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            updateEmptyState();
        }


    }

    /**
     * Ignores intents without a station extra. The extra key must match the sender's key, and the
     * value must be a Serializable Station for the cast to succeed.
     */
    public class FavoriteUpdateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Station station = null;
            if (intent.hasExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL")) { //NO I18N
                station = (Station) intent.getSerializableExtra("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.FAVORITE_STATION_MODEL"); //NO I18N
            }
            if (station != null) {
                String action = intent.getAction();
                if (action.equals("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.ADDED_TO_FAVORITE")) { //NO I18N
                    onFavoriteAdded(station);
                } else if (action.equals("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.FavoriteFragment.REMOVED_FROM_FAVORITE")) { //NO I18N
                    onFavoriteRemoved(station);
                }
            }
        }
    }


    /**
     * Runs when onFavoriteAdded finds no adapter. It returns early before the views exist or while
     * the fragment is detached, leaving adapter null so a later add can try again. It also adds a
     * layout manager if none is set.
     */
    private void setupAdapter() {
        if (recyclerView == null || !isAdded()) {
            return;
        }
        if (adapter == null) {
            adapter = new StationAdapter();
        }
        updateEmptyState();
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * An empty list means either no favourites were shown yet or the list was never loaded, so it
     * asks the database first. For example, an empty list with a count of 3 loads all three rows
     * from the database. A count of 1 or 0 adds only the broadcast station. When the list already
     * has rows, the station is appended at the end. The adapter is then notified, or created
     * through setupAdapter.
     */
    private void onFavoriteAdded(Station station) {
        if (stations == null) {
            stations = new ArrayList<Station>();
        }
        if (dbHelper == null) {
            dbHelper = new StationDatabase(getActivity());
        }
        // When station is added to Favourite
            if (stations.size() == 0) {
                dbHelper.open();
                if (dbHelper.getFavoriteCount() > 1) {
                    List<Station> favStationLists = dbHelper.getFavoriteStations();
                    stations.addAll(favStationLists);
                } else {
                    stations.add(station);
                }
                dbHelper.close();
            } else {
                stations.add(station);
            }

        if (stations.size() > 0) {
            onStationsNotEmpty();
        }
        updateEmptyState();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
    }


    /**
     * The try covers stations still being null or the views not yet inflated; in those cases
     * visibility is left unchanged.
     */
    private void updateEmptyState() {
        try {
            if (stations.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
