/*
 * Shows a searchable grid of networks parsed from a JSON response and opens a station list for the
 * one the user picks. onCreateView binds the views. onActivityCreated wires the listeners, picks
 * the grid width and gives the adapter an empty list. loadNetworks builds a LocaleRetryRequest
 * whose callback switches between the loader, search bar, grid and refresh message.
 * setMenuVisibility and the refresh message call loadNetworks again while the list is empty, and
 * each call site first checks NetworkUtils.isNetworkAvailable. Typing filters the adapter, and the
 * search field's icons and the searchActive flag follow whether the field holds text, which
 * onTouch uses to clear the query.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.loader.LocaleRetryRequest;
import adapters.CountryListAdapter;
import adapters.CountryListAdapter.ItemSelectListener;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkStationsActivity;

import utils.NetworkUtils;
import models.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself for clicks, text changes, touches, focus changes and adapter
 * selections, so one instance serves as every listener wired in onActivityCreated.
 */
public class NetworkFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener, ItemSelectListener {
    private CountryListAdapter adapter;
    private EditText searchEditText;
    /**
     * These three layouts act as view states: loading shows loaderLayout, a loaded list shows
     * searchLayout, and failures or a missing connection show refreshLayout.
     */
    private LinearLayout loaderLayout, searchLayout, refreshLayout;
    private ImageView emptyMessageIcon;
    private TextView emptyMessageText;
    private RecyclerView networkRecyclerView;
    /**
     * True while the search field holds text and shows its close icon; onTouch clears the text
     * only when this is set.
     */
    private boolean searchActive = false;
    /**
     * Null until the first loadNetworks call; onActivityCreated checks for null so it does not
     * load a second time.
     */
    private LocaleRetryRequest networkLoader;
    /**
     * Replaced by a fresh list in onActivityCreated and by each successful parse; an empty list is
     * what makes setMenuVisibility and onClick reload.
     */
    private List<Country> networks;
    private Toolbar toolbar;

    /**
     * Builds the request and its callback; all parsing and view switching for the network list
     * happens inside the callback, not in this method itself.
     */
    private void loadNetworks() {

        // Each call stores a new loader in networkLoader. onActivityCreated loads only while it is
        // still null, but setMenuVisibility and onClick reload whenever the list is empty.
        networkLoader = new LocaleRetryRequest(new LocaleRetryRequest.LocaleRetryCallback() {
            @Override
            public void onStart() {
                // The views are touched here only while the fragment is attached to its activity.
                if (isAdded()) {
                    if (loaderLayout != null)
                        loaderLayout.setVisibility(View.VISIBLE);
                    if (searchLayout != null)
                        searchLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (loaderLayout != null)
                    loaderLayout.setVisibility(View.GONE);
                if (searchLayout != null)
                    searchLayout.setVisibility(View.VISIBLE);
                // A null or empty body skips parsing and goes to the connection check in the else
                // branch.
                if (response != null && response.length() != 0) {
                    Log.e("Data", "" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when success is absent or not numeric, which
                        // lands in the catch and then falls through to the refresh message below.
                        int status = jsonObject.getInt("success");
                        // Status 1 returns at the end whatever data holds, so a missing or empty
                        // data array leaves the grid and refresh layout as they were.
                        if (status == 1) {
                            if (jsonObject.has("data")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    // networks will refer to a new list. The list given to the
                                    // adapter constructor in onActivityCreated is not touched here; the adapter
                                    // receives the new one through replaceItems.
                                    List<Country> parsed = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject networkObject = jsonArray.getJSONObject(i);

                                        Country model = new Country();
                                        // getString throws if any of these four keys is missing,
                                        // which abandons the whole list, not just this entry;
                                        // parsed is then dropped and networks keeps its old value.
                                        model.setTotalRadioStations(networkObject.getString("total_radio_stations"));
                                        model.setNetworkName(networkObject.getString("network_name"));
                                        model.setNetworkLang(networkObject.getString("network_lang"));
                                        model.setNetworkImage(networkObject.getString("network_image"));
                                        parsed.add(model);
                                    }
                                    networks = parsed;

                                    // parsed has at least one element here because the array was
                                    // non-empty, so this check passes whenever the loop finishes.
                                    if (networks != null && networks.size() > 0) {

                                        if (adapter != null)
                                            adapter.replaceItems(networks);
                                        networkRecyclerView.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                }

                            }
                            return;
                        } else if (status == 0) {
                            networkRecyclerView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // With an empty body and no connection, the refresh layout appears with its
                    // current message; with a connection, the code drops through to the no_data
                    // refresh message below.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        networkRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        networkRecyclerView.setVisibility(View.GONE);
                    }
                }
                // Reached after a JSONException, or after an empty body while a connection is
                // available: the refresh layout is shown with the refresh icon and the no_data
                // text.
                refreshLayout.setVisibility(View.VISIBLE);
                emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                emptyMessageText.setText(getString(R.string.no_data));
            }

            @Override
            public void onError() {
                // The catch keeps any exception from these view updates, such as getString on a
                // detached fragment, from leaving the callback.
                try {
                    if (loaderLayout != null)
                        loaderLayout.setVisibility(View.GONE);
                    // Unlike onSuccess, an error hides the search bar too, leaving only the
                    // refresh layout visible.
                    if (searchLayout != null)
                        searchLayout.setVisibility(View.GONE);
                    networkRecyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            ((NetworkActivity) getActivity()).setupToolbar(toolbar);
            refreshLayout.setOnClickListener(this);
            searchEditText.addTextChangedListener(this);
            searchEditText.setOnFocusChangeListener(this);
            searchEditText.setOnTouchListener(this);
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);

            // Six columns in landscape and four otherwise; the count is chosen once here, when the
            // activity is created.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                networkRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            } else {
                networkRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            }
            // The adapter starts empty, so the grid shows nothing until a parse succeeds.
            networks = new ArrayList<>();
            adapter = new CountryListAdapter(getActivity(), networks, getActivity());
            adapter.setItemClickListener(this);
            networkRecyclerView.setAdapter(adapter);


            // An offline start shows only the refresh layout; the user taps it to load once a
            // connection is back.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                refreshLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            } else {
                // getUserVisibleHint limits the first load to a fragment the user is currently
                // shown; a hidden one loads later through setMenuVisibility or the refresh layout.
                if (networkLoader == null && getUserVisibleHint())
                    loadNetworks();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(Object item) {

        // The network check comes before the type check, so an offline tap shows the no_network
        // toast for any item.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (item instanceof Country) {
                Country model = ((Country) item);
                Intent intent = new Intent(getActivity(), NetworkStationsActivity.class);
                // The whole Country travels in the intent under the key station_model, so Country
                // must be Serializable or Parcelable for this putExtra overload to compile.
                intent.putExtra("station_model", model);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_network, container, false);
        networkRecyclerView = (RecyclerView) view.findViewById(R.id.network_recycler_view);
        // The search field and loader use genre-named ids; these lookups must match the
        // fragment_network layout, or later calls hit null views.
        searchEditText = (EditText) view.findViewById(R.id.genre_edit_text);
        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        refreshLayout = (LinearLayout) view.findViewById(R.id.refresh_layout_text_message);
        emptyMessageIcon = (ImageView) view.findViewById(R.id.empty_message_iv);
        emptyMessageText = (TextView) view.findViewById(R.id.empty_message_tv);
        loaderLayout = (LinearLayout) view.findViewById(R.id.loader_genre_layout);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_view_all);
        return view;
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        // This can run before onCreateView, while refreshLayout is still null; the catch absorbs
        // the resulting exception in the offline branch.
        super.setMenuVisibility(isVisibleToUser);
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (isAdded()) {
                    // Reloads whenever the list is still empty, whatever the value of
                    // isVisibleToUser, and without checking networkLoader.
                    if (networks == null || networks.size() == 0) {
                        loadNetworks();
                    }
                }
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refresh layout is registered with this listener, but the id check keeps any
        // other view from starting a load.
        if (view.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded())
                return;
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // An offline tap does nothing; an online tap swaps to the search bar before
                // loading, and the request's onStart then shows the loader.
                refreshLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    if (networks == null || networks.size() == 0) {
                        loadNetworks();
                    }
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.genre_edit_text) {

            try {
                // Every branch sets the magnifier icon and padding. Only non-blank text adds the
                // close icon and leaves searchActive true.
                if ((hasFocus && searchEditText.getText().toString().trim().length() == 0)) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                } else if (searchEditText.getText().toString().trim().length() > 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    searchActive = true;
                    return;
                } else {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                }
                searchActive = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // For example, typing a single space gives a length of 1, so the close icon appears and
        // searchActive becomes true, although onFocusChange would treat the same text as blank.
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
            // The adapter's Filter runs on every change of the text; clearing the field also
            // scrolls the grid back to the first item.
            adapter.getFilter().filter(s);

            if (s.length() == 0) {
                networkRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch release over the close icon while searchActive clears the query and focus;
        // elsewhere it only moves the cursor. Returning false lets the EditText still handle the
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the close drawable's width, so for a 300px field with
            // 60px of total right padding, a release at x of 240 or more counts as a hit on the
            // icon.
            if (searchActive && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                // setText triggers onTextChanged with empty text, which resets the icon and sets
                // searchActive to false.
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Clearing focus on resume means the search field does not come back focused when the
            // screen returns.
            if (searchEditText != null)
                searchEditText.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null && networks.size() > 0)
            networks.get(0);
    }
}
