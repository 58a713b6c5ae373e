/*
 * Shows the stations held in StationDatabase as a list and lets the user play, favorite, report,
 * share or clear them. loadStations copies the stored stations into the shared `stations` list.
 * updateAdapter then creates or refreshes StationAdapter, and updateEmptyState chooses between the
 * list and the empty-text view. A broadcast with the ADDED_TO_RECENT action, received by
 * RecentReceiver, triggers a reload. Tapping a row passes its adapter position to playStationAt,
 * which hands the whole list and that index to PlaybackQueue, starts playback through the
 * activity's media controller and opens PlayerActivity. The adapter, its click handlers and the
 * clear dialog all read the same `stations` field, so a reload or clear is visible to them on the
 * next bind or click.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

import playback.PlaybackQueue;
import utils.ImageLoader;
import utils.NetworkUtils;
import app.model.Station;
import base.PlayerHost;
import app.database.StationDatabase;

public class RecentFragment extends Fragment implements View.OnClickListener  {
    // Single view type used by the recent stations list
    private static final int VIEW_TYPE_STATION = 11102;

    private TextView emptyView;
    private RecyclerView recyclerView;
    private StationAdapter adapter;
    /**
     * Opened just before each read or clear and closed right after it, so no connection stays open
     * between uses.
     */
    private StationDatabase store;
    /**
     * Raw list shared by the adapter and every click handler. loadStations replaces it with a new
     * object, and each element is checked with instanceof Station before it is cast.
     */
    List stations;
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it only reloads while
     * the fragment has a view.
     */
    private RecentReceiver recentReceiver;
    /**
     * Holds the station picked by the last tap; playStationAt overwrites it on every call.
     */
    private Station selectedStation;

    public RecentFragment() {
        // Required empty public constructor
    }

    private void refreshPlaceholder() {

    }

    /**
     * The position comes from getChildAdapterPosition and is -1 when the tapped view is no longer
     * bound to a row. The network check runs first, so the offline toast appears even for -1. Any
     * failure is caught by the outer catch, including a host activity that does not implement
     * PlayerHost or has no media controller set (getMediaController then returns null).
     */
    private void playStationAt(int position)
    {
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (position == -1) {
                    return;
                }

                // If the list was replaced after the tap, an out-of-range index throws here and is
                // swallowed by the outer catch.
                if (stations.get(position) instanceof Station) {
                    try {
                        // Cleared first so that, if reading the element fails, the null check
                        // below stops playback of a station from an earlier tap.
                        selectedStation = null;
                        selectedStation = (Station) stations.get(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (selectedStation != null) {
                        if (((PlayerHost) getActivity()).isPlayerAvailable()) {
                            AppApplication.getInstance().setCurrentStation(selectedStation);
                            // The full list plus the tapped index is handed over; tapping the
                            // third row, for example, sets position 2.
                            PlaybackQueue.getInstance().setQueue(stations);
                            PlaybackQueue.getInstance().setPosition(position);

                            // Playback is started only after the current station and the queue are
                            // set, so the transport controls act on the new selection.
                            MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                            AppApplication.getInstance().getAnalyticsTracker().setSource("Recent");
                            startActivity(new Intent(getActivity(), PlayerActivity.class));
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the views exist and the fragment is attached. The first call builds the
     * adapter, and later calls only notify it. The layout manager and the adapter are each
     * attached once, and the visibility toggle always runs last.
     */
    private void updateAdapter() {
        if (emptyView != null && recyclerView != null && isAdded()) {
            if (adapter == null) {
                adapter = new StationAdapter();
            } else {
                adapter.notifyDataSetChanged();
            }
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            updateEmptyState();
        }
    }


    /**
     * Skipped when there is no view yet, so calls made before onCreateView have no effect. Every
     * successful run builds a fresh list from the database and rebinds. Exceptions are ignored,
     * which can leave `stations` as the new, still-empty list.
     */
    private void loadStations() {
        try {
            if (recyclerView != null) {
                stations = new ArrayList();
                if (store == null) {
                    store = new StationDatabase(getActivity());
                }
                store.open();
                stations.addAll(store.getStations());
                store.close();
                refreshPlaceholder();
                updateAdapter();
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * With zero stations, the empty text is shown and the list hidden; otherwise the reverse.
     * Visibility is set only when it differs, and a null view is absorbed by the catch.
     */
    private void updateEmptyState() {
        try {
            if (stations.size() > 0) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Loads right away only if the fragment is already visible; otherwise setUserVisibleHint or a
     * broadcast loads it later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.isAdded()) {
            if (store == null) {
                store = new StationDatabase(getActivity());
            }

            if (isVisible()) {
                loadStations();
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT");

            recentReceiver = new RecentReceiver();

            // From Android 14, runtime receivers need an explicit export flag;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                getActivity().registerReceiver(recentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            }
            else{
                getActivity().registerReceiver(recentReceiver,intentFilter);
            }
        }
    }


    /**
     * The empty list created here lets getItemCount and updateEmptyState run without a null list
     * before the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (store == null) {
            store = new StationDatabase(getActivity());
        }
        stations = new ArrayList();
    }

    /**
     * Only looks up the views. The list is filled later, by loadStations, from onActivityCreated,
     * setUserVisibleHint or the receiver.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        emptyView = rootView.findViewById(R.id.recent_default_text_view);
        recyclerView = rootView.findViewById(R.id.recent_recycler_view);

        ImageView clear = rootView.findViewById(R.id.toolbar_delete_recent_button);
        clear.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // That happens when onActivityCreated skipped registration because the fragment was
            // not added, and the catch absorbs it.
            getActivity().unregisterReceiver(recentReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every row on return so that favorite icons changed on other screens are redrawn; the
     * database is not re-read here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isAdded()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called by a paging container when this page becomes visible. With no adapter yet it does a
     * full load, which still needs the view to exist; otherwise it only rebinds.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (isAdded()) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadStations();
                    }
                }
            }
            catch (Exception ignored)
            {

            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();


        if(adapter != null)
        {
            if(stations.size() > 0) {
                stations.get(0);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    /**
     * Opens the confirmation only when there is something to clear. Because a non-empty list comes
     * only from loadStations, which also creates the adapter, `adapter` is non-null inside the
     * dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_delete_recent_button) {
            try {
                if (stations != null && stations.size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.recent_delete_all_dialog_msg)
                            .setTitle(R.string.recent_delete_all_dialog_title)
                            .setPositiveButton(R.string.yes_txt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    store.open();
                                    // The in-memory list is emptied and the empty view shown only
                                    // when the database reports success; on failure the list stays
                                    // as it was. The store is closed in both cases.
                                    if (store.clearRecent()) {
                                        stations.clear();
                                        adapter.notifyDataSetChanged();
                                        updateEmptyState();
                                    }
                                    store.close();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no_txt, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the outer `stations` field on every call rather than keeping its own copy, so a list
     * replaced by loadStations shows after the next notify.
     */
    class StationAdapter extends RecyclerView.Adapter {

        public StationAdapter() {

        }

        /**
         * The LinkedHashSet keeps insertion order and drops duplicates. Its toString gives
         * "[India, Hindi]", and stripping the first and last characters leaves "India, Hindi".
         * When country and language are equal, only one copy is kept; with both blank the result
         * is "".
         */
        private String formatSubtitle(Station station) {
            LinkedHashSet<String> records = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(station.getCountry())) {
                records.add(station.getCountry());
            }
            if (!TextUtils.isEmpty(station.getLanguage())) {
                records.add(station.getLanguage());
            }
            if(records.isEmpty()){
                return "";
            }
            String ret = records.toString();
            return ret.substring(1, ret.length() - 1);
        }



        /**
         * Keeps the position the row had when it was bound, not its current one.
         */
        class StationMenuClickListener implements View.OnClickListener {
            final int position;

            StationMenuClickListener(int position) {
                this.position = position;
            }

            /**
             * Checks the index again because the list may have shrunk since binding, for example
             * after clearing. The not_working item fetches the station URL and shows a toast, and
             * any other item shares the station. It returns true, so the click is consumed even
             * when nothing ran.
             */
            class StationMenuItemListener implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    try {
                        if (position != -1) {
                            if (stations.size() > position) {
                                if (stations.get(position) instanceof Station) {
                                    Station station = (Station) stations.get(position);

                                    if (station != null) {
                                        if (menuItem.getItemId() == R.id.not_working) {
                                            AppApplication.getInstance().fetchUrl(station.getUrl());
                                            Toast.makeText(requireContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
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
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    PopupMenu popup = new PopupMenu(requireContext(), view);
                    popup.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popup.getMenu());
                    // setForceShowIcon exists only from API 29, so older devices show the menu
                    // without icons.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        popup.setForceShowIcon(true);
                    }
                    popup.setOnMenuItemClickListener(new StationMenuItemListener());
                    popup.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return stations.size();
        }

        /**
         * Returns the same type for every row. The get call throws for an index outside the list,
         * which onBindViewHolder's catch absorbs.
         */
        @Override
        public int getItemViewType(int position) {
            stations.get(position);
            return VIEW_TYPE_STATION;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_station_list, parent,
                    false);
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = recyclerView.getChildAdapterPosition(v);
                    playStationAt(position);
                }
            });
            return new StationViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Skips the sentinel -1 position, which does not map to any element of the list.
            if (position == -1) {
                return;
            }

            try {
                if (getItemViewType(position) == VIEW_TYPE_STATION) {
                    Station station = (Station) stations.get(position);
                    StationViewHolder holder = (StationViewHolder) viewHolder;
                    if (station != null) {
                        holder.nameView.setText(station.getName());
                        holder.genreView.setText(station.getGenre());
                        holder.thirdLineView.setText(formatSubtitle(station));
                        // -1 marks a station with no play time, so the time view is left
                        // hidden. Otherwise minResolution 0 gives text such as "5 minutes ago".
                        if (station.getLastUpdated() != -1L) {
                            Long now = Calendar.getInstance().getTimeInMillis();
                            CharSequence time = DateUtils.getRelativeTimeSpanString(Long.valueOf(station.getLastUpdated()), now, 0);
                            if (!TextUtils.isEmpty(time)) {
                                holder.timeView.setText(time);
                                holder.timeView.setVisibility(View.VISIBLE);
                            } else {
                                holder.timeView.setVisibility(View.GONE);
                            }
                        } else {
                            holder.timeView.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(station.getFaviconUrl())) {
                            ImageLoader.getInstance().load(station.getFaviconUrl(), R.drawable.ic_station_default, holder.logoView);
                        } else {
                            holder.logoView.setImageResource(R.drawable.ic_station_default);
                        }

                        // Always hidden; the country appears in the third line built by
                        // formatSubtitle instead.
                        holder.countryView.setVisibility(View.GONE);

                        try {
                            // Icon and tint come from two checks, favorite or not and dark theme
                            // or not. In the dark theme both icons are tinted white; in the light
                            // theme a filled heart uses bordercolor and an outline heart uses the
                            // bottom-sheet color.
                            if (AppApplication.getInstance().getApplicationContext() != null) {
                                if (AppApplication.getInstance().isStationFavorite(station)) {
                                    holder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_24_filled);
                                    if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                        holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(),R.color.bordercolor));
                                    }
                                    else{
                                        holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(),R.color.white_color));
                                    }
                                } else {
                                    holder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_border_24);
                                    if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                        holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(),R.color.bottom_sheet_pull_over_color_dm));
                                    }
                                    else{
                                        holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(),R.color.white_color));
                                    }
                                }
                            }
                        }
                        catch (Exception ignored)
                        {

                        }
                        holder.favoriteButton.setTag(station);

                        // Gets the bind-time position; a later reorder without a rebind would
                        // point the menu at a different row.
                        holder.menuButton.setOnClickListener(new StationMenuClickListener(position));

                        // Reads the station again at click time using the bind-time position and
                        // toggles its favorite state. It then rebinds every row so the heart icon
                        // reflects the change.
                        holder.favoriteButton.setOnClickListener((view) -> {

                            if (stations.get(position) instanceof Station) {
                                Station station1 = (Station) stations.get(position);

                                if(station1 != null)
                                {
                                    try {
                                        if (AppApplication.getInstance().isStationFavorite(station1)) {
                                            AppApplication.getInstance().removeFavorite(station1);
                                        } else {
                                            AppApplication.getInstance().addToFavorites(station1);
                                        }
                                    }
                                    catch (Exception ignored)
                                    {

                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            }

                        });

                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        /**
         * Caches the row's views once per created item so binding does no lookups. countryView is
         * kept only so binding can hide it.
         */
        private class StationViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private TextView genreView;
            private TextView timeView;
            private TextView thirdLineView;
            private ImageView logoView;
            private TextView countryView;
            private ImageButton favoriteButton;
            private ImageView menuButton;

            public StationViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txt_name);
                genreView = itemView.findViewById(R.id.txt_classic);
                countryView = itemView.findViewById(R.id.txt_country_name);
                timeView = itemView.findViewById(R.id.txt_recent_time);
                logoView = itemView.findViewById(R.id.radio_image);
                favoriteButton = itemView.findViewById(R.id.img_heart);
                thirdLineView = itemView.findViewById(R.id.txt_classic_third);
                menuButton = itemView.findViewById(R.id.dots);
            }
        }
    }

    /**
     * Reloads the whole list from the database whenever the ADDED_TO_RECENT broadcast arrives;
     * other actions are ignored.
     */
    public class RecentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            switch (intent.getAction()) {
                case "com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments.RecentFragment.ADDED_TO_RECENT": {
                    loadStations();
                    break;
                }

            }

        }
    }


}
