/*
 * Loads, shows and acts on the top stations. onCreateView builds the list and its adapter and
 * starts the load when online and visible, and setUserVisibleHint starts it if the tab becomes
 * visible later. loadStations parses the JSON reply into Station objects for the adapter, or shows
 * the refresh row on any failure. The stations list is shared with the click handlers: a row tap
 * queues the whole list and starts playback, the heart toggles a favourite, and the menu reports
 * or shares.
 */
package tabs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SearchStationAdapter;

import app.loader.LocaleLogRetryRequest;
import app.model.Station;

import base.PlayerHost;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.PlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import playback.PlaybackQueue;

import utils.NetworkUtils;

/**
 * The "Top" tab: the top radios of the user's language and country (top_radio.php), loaded once
 * the tab is first visible. A row plays its station, the heart toggles the favourite and "⋮"
 * reports the station as not working or shares it.
 */
public class TopFragment extends Fragment implements View.OnClickListener, SearchStationAdapter.SearchFavoriteListener, SearchStationAdapter.SearchStationClickListener, SearchStationAdapter.SearchMenuListener {
    private SearchStationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the rows last parsed: the adapter receives this list, row taps index into it and the
     * queue gets a copy of it. It stays empty until the first successful load.
     */
    private final List<Station> stations = new ArrayList<>();
    /**
     * Non-null once any load has started. The create and visibility paths check it, so each starts
     * a load only once per fragment, while the refresh row may start another.
     */
    private LocaleLogRetryRequest topRequest;
    private ProgressBar loaderProgress;
    private LinearLayout refreshLayout;
    private ImageView emptyMessageIcon;
    private TextView emptyMessageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top, container, false);
        recyclerView = view.findViewById(R.id.top_recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout_text_message);
        emptyMessageIcon = view.findViewById(R.id.empty_message_iv);
        emptyMessageText = view.findViewById(R.id.empty_message_tv);
        loaderProgress = view.findViewById(R.id.loader_search_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty; rows arrive through replaceItems after a load.
        adapter = new SearchStationAdapter(new ArrayList<>());
        adapter.setFavoriteListener(this);
        adapter.setItemClickListener(this);
        adapter.setMenuListener(this);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnClickListener(this);

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Loads only for the visible tab; a hidden tab waits for setUserVisibleHint.
            if (topRequest == null && getUserVisibleHint()) {
                loadStations();
            }
        } else {
            // Offline at creation, the refresh row shows with whatever icon and text the layout
            // holds, since showEmptyMessage is not called here.
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visibility) {
        super.setUserVisibleHint(visibility);
        // isAdded keeps a hint that arrives before attachment from starting a load, and a false
        // hint does nothing.
        if (visibility && isAdded() && topRequest == null && NetworkUtils.isNetworkAvailable(getActivity())) {
            loadStations();
        }
    }

    /**
     * fetch the top stations through LocaleLogRetryRequest
     */
    public void loadStations() {
        // Each callback acts only while the fragment is added, because it touches the fragment's
        // views and getString.
        topRequest = new LocaleLogRetryRequest(new LocaleLogRetryRequest.LocaleLogRetryCallback() {
            @Override
            public void onStart() {
                if (isAdded()) {
                    loaderProgress.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showEmptyMessage();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    return;
                }
                loaderProgress.setVisibility(View.GONE);
                try {
                    // An empty body parses as {}, which has no success field, so optInt gives 0
                    // and the empty message shows.
                    JSONObject jsonObject = new JSONObject(TextUtils.isEmpty(response) ? "{}" : response);
                    // A reply counts only with success == 1 and a non-empty data array; anything
                    // else, including data sent as an object, shows the refresh row.
                    if (jsonObject.optInt("success") != 1 || !(jsonObject.opt("data") instanceof JSONArray)
                            || jsonObject.getJSONArray("data").length() == 0) {
                        showEmptyMessage();
                        return;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Parsing into a separate list means that a station missing any of the seven
                    // keys throws JSONException before stations is touched, leaving the previous
                    // rows unchanged.
                    List<Station> parsed = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject stationObject = jsonArray.getJSONObject(i);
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
                    // Refilled in place because the field is final; replaceItems then hands it to
                    // the adapter.
                    stations.clear();
                    stations.addAll(parsed);
                    adapter.replaceItems(stations);
                    recyclerView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showEmptyMessage();
                }
            }
        });
    }

    /**
     * Callers check isAdded first, because getString needs an attached fragment.
     */
    private void showEmptyMessage() {
        loaderProgress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
        emptyMessageText.setText(getString(R.string.no_data));
    }

    @Override
    public void onClick(View v) {
        // The refresh row: reload when online and nothing has been loaded yet.
        if (v.getId() == R.id.refresh_layout_text_message && isAdded()
                && NetworkUtils.isNetworkAvailable(getActivity())) {
            // The list shows at once, so rows that were already loaded reappear without a new
            // request.
            refreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (stations.isEmpty()) {
                loadStations();
            }
        }
    }

    @Override
    public void onSearchStationClicked(View view, int position, Object item) {
        // The position is checked against stations, the list that get(position) reads below.
        if (position < 0 || position >= stations.size()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Nothing happens unless the player is connected. Then the whole list becomes the
            // playback queue at this position, the source is tagged "Top", play is sent and the
            // player screen opens.
            if (((PlayerHost) getActivity()).isPlayerConnected()) {
                AppApplication.getInstance().setCurrentStation(stations.get(position));
                // A copy, so a later reload of stations cannot change the queue the player works
                // through.
                PlaybackQueue.getInstance().setStations(new ArrayList<>(stations));
                PlaybackQueue.getInstance().setPosition(position);
                AppApplication.getInstance().getAnalyticsTracker().setSource("Top");
                MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                AppApplication.getInstance().maybeShowAd(getActivity(), "j3se05o");
                startActivity(new Intent(getActivity(), PlayerActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchFavoriteClicked(View view, int position, Object item) {
        if (!(item instanceof Station)) {
            return;
        }
        Station station = (Station) item;
        try {
            // Toggles by asking AppApplication for the current state, so a double tap adds and
            // then removes.
            if (AppApplication.getInstance().isStationFavorite(station)) {
                AppApplication.getInstance().removeFavorite(station);
            } else {
                AppApplication.getInstance().addToFavorites(station);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the toggle threw, so all rows are redrawn either way.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchMenuClicked(View view, int position, Object item) {
        if (!(item instanceof Station)) {
            return;
        }
        Station station = (Station) item;
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.stations_drop_down_menu, popupMenu.getMenu());
        // setForceShowIcon exists only from API 29, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            // Any item other than not_working is share.
            if (menuItem.getItemId() == R.id.not_working) {
                // The toast shows right after fetchUrl returns, with no check of its outcome.
                AppApplication.getInstance().fetchUrl(station.getUrl());
                Toast.makeText(getContext(), station.getName() + " has been reported as not working ", Toast.LENGTH_SHORT).show();
            } else {
                AppApplication.getInstance().shareStation(station);
            }
            return true;
        });
        popupMenu.show();
    }
}
