/*
 * Shows a searchable grid of radio genres inside GenreActivity and opens GenreStationsActivity for
 * a tapped genre. Loading goes through loadGenres, whose callback parses a JSON reply into Genre
 * objects, stores them in genres and hands them to the adapter. A load can start from
 * onActivityCreated, setUserVisibleHint or a tap on the refresh layout, each only while a
 * connection is reported, and the last two only while genres is still null or empty. Text typed in
 * the search field goes to the adapter's filter, and a close icon at the field's right end clears
 * it. When offline or after a failed load, the search bar is hidden and the refresh layout is
 * shown so the user can retry.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreStationsActivity;

import app.loader.LocationRequest;

import utils.NetworkUtils;

import models.Genre;

import java.util.ArrayList;
import java.util.List;

import adapters.GenreAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the refresh layout's clicks, the search field's text, touch
 * and focus events, and the adapter's genre clicks, so all user input arrives in the methods
 * below.
 */
public class GenresFragment extends Fragment implements View.OnClickListener, TextWatcher,
        View.OnTouchListener, View.OnFocusChangeListener, GenreAdapter.OnGenreClickListener{
    /**
     * Holds Genre objects. It is null until onActivityCreated sets an empty list, and a successful
     * load replaces it with a new list. A null or empty value is what lets setUserVisibleHint and
     * onClick start another load.
     */
    private List genres;
    private GenreAdapter genreAdapter;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private LinearLayout searchLayout;
    private LinearLayout refreshLayout;
    private TextView emptyMessageText;
    private ImageView emptyMessageImage;
    /**
     * True only while the close icon is drawn at the right of the search field; onTouch clears the
     * field only when this is set.
     */
    private boolean hasSearchText = false;
    private LinearLayout loaderLayout;
    /**
     * Stays null until loadGenres first runs, so onActivityCreated can tell whether a load has
     * already been started.
     */
    private LocationRequest genreLoader;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_genre, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.genre_recycler_view);
        searchEditText = rootView.findViewById(R.id.genre_edit_text);
        searchLayout = rootView.findViewById(R.id.search_layout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_text_message);
        emptyMessageImage = rootView.findViewById(R.id.empty_message_iv);
        emptyMessageText = rootView.findViewById(R.id.empty_message_tv);
        loaderLayout = rootView.findViewById(R.id.loader_genre_layout);
        toolbar = rootView.findViewById(R.id.toolbar_view_all);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast below needs the host to be a GenreActivity, or it throws ClassCastException.
        if (isAdded()) {

            ((GenreActivity) getActivity()).setupToolbar(toolbar);

            refreshLayout.setOnClickListener(this);
            searchEditText.addTextChangedListener(this);
            searchEditText.setOnFocusChangeListener(this);
            searchEditText.setOnTouchListener(this);

            // Only the magnifier is drawn on the left at first; the close icon on the right is
            // added once text is typed. The padding is in pixels.
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);

            // Six columns in landscape and four otherwise, chosen when this method runs.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            else
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

            genres = new ArrayList<>();
            // The adapter starts with the empty list. Results reach it later through setItems,
            // because a successful load assigns a new list instead of filling this one.
            genreAdapter = new GenreAdapter(getActivity(), genres, getActivity());
            genreAdapter.setOnGenreClickListener(this);
            recyclerView.setAdapter(genreAdapter);

            if (NetworkUtils.isConnected(getActivity())) {
                // genreLoader is set only by loadGenres, so this loads at most once from here, and
                // only while the fragment is visible to the user.
                if (genreLoader == null)
                    if (getUserVisibleHint())
                        loadGenres();
            } else {
                // Offline at start, the retry layout replaces the search bar, and a tap on it goes
                // through onClick.
                refreshLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any exception in this block, such as one from views that are not bound yet, is printed
        // and ignored.
        try {
            if (NetworkUtils.isConnected(getActivity())) {
                if (isAdded()) {
                    // isVisibleToUser is not consulted. Any call made while connected and
                    // attached, with no genres yet, starts a load.
                    if (genres == null || genres.size() == 0)
                        loadGenres();
                }
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onGenreClick(Object genreModel) {
        // Connectivity is checked before opening the stations screen; offline, only a toast is
        // shown.
        if (NetworkUtils.isConnected(getActivity())) {
            if (genreModel instanceof Genre) {
                Genre currentGenreModel = (Genre) genreModel;
                Intent intent = new Intent(getActivity(), GenreStationsActivity.class);
                // The selected Genre travels to the next activity as an extra under the key
                // station_model.
                intent.putExtra("station_model", currentGenreModel);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_layout_text_message) {
            if (!isAdded()) return;
            // An offline tap does nothing, and the refresh layout stays visible.
            if (NetworkUtils.isConnected(getActivity())) {
                refreshLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    // If genres are already loaded, the tap only swaps the refresh layout for the
                    // search bar.
                    if (genres == null || genres.size() == 0)
                        loadGenres();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The raw length is checked here, so typing only spaces still shows the close icon, while
        // onFocusChange trims before deciding.
        if (text.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = false;
        }
        if (genreAdapter != null) {
            // Every change goes to the adapter's filter, and clearing the text also scrolls the
            // grid back to the first genre.
            genreAdapter.getFilter().filter(text);
            if (text.length() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A touch release over the close icon clears the field while it holds text; elsewhere it
        // only moves the cursor. Returning false still lets the EditText handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the right drawable. For example, with a width of 600
            // and a total right padding of 70, a release at x of 530 or more clears the field.
            if (hasSearchText && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                // Setting empty text fires onTextChanged, which removes the close icon, resets
                // hasSearchText and filters with empty text.
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.genre_edit_text) {
            try {
                // Both checks trim the text, so whitespace alone counts as empty. The first and
                // last branches have the same result, so the close icon stays only when non-blank
                // text is present.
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadGenres() {
        // Assigning genreLoader here makes it non-null, which stops onActivityCreated from
        // starting the load again.
        genreLoader = new LocationRequest(new LocationRequest.LocationCallback() {
            @Override
            public void onStart() {
                // Once the fragment is detached, onStart leaves the views untouched. Otherwise the
                // loader replaces the search bar while the request runs.
                if (!isAdded()) return;
                if (loaderLayout != null)
                    loaderLayout.setVisibility(View.VISIBLE);

                if (searchLayout != null)
                    searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // getString throws IllegalStateException when the fragment has no context; the
                // catch swallows that and any failure from the view calls.
                try {
                    if (loaderLayout != null)
                        loaderLayout.setVisibility(View.GONE);

                    if (searchLayout != null)
                        searchLayout.setVisibility(View.GONE);

                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (loaderLayout != null)
                    loaderLayout.setVisibility(View.GONE);

                if (searchLayout != null)
                    searchLayout.setVisibility(View.VISIBLE);

                // For a null or empty reply, the no_data message is set only when still connected.
                // Offline, the refresh layout keeps whatever message and image it already shows.
                if (result == null || result.length() == 0) {
                    if (NetworkUtils.isConnected(getActivity())) {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.e("Data", "" + result);
                    try {
                        // The reply is expected to look like {"success":1,"data":[{...}]}. Each
                        // element carries total_radio_stations, genre_name, genre_lang and
                        // genre_image.
                        JSONObject genresObject = new JSONObject(result);
                        int successCode = genresObject.getInt("success");
                        // A code of 0 hides the grid and shows the refresh layout. Any other code,
                        // a missing data key or an empty array leaves the grid as it was, with the
                        // search bar visible.
                        if (successCode == 1) {
                            if (genresObject.has("data")) {
                                JSONArray genresArray = genresObject.getJSONArray("data");
                                if (genresArray.length() > 0) {
                                    List parsed = new ArrayList<>();
                                    for (int i = 0; i < genresArray.length(); i++) {
                                        JSONObject genreObject = genresArray.getJSONObject(i);
                                        Genre genreModel = new Genre();
                                        // getString throws JSONException for a missing key, which
                                        // sends the whole reply to the catch. genres is assigned
                                        // only after the loop, so nothing partial is kept.
                                        genreModel.setTotalStations(genreObject.getString("total_radio_stations"));
                                        genreModel.setGenreName(genreObject.getString("genre_name"));
                                        genreModel.setGenreLang(genreObject.getString("genre_lang"));
                                        genreModel.setGenreImage(genreObject.getString("genre_image"));
                                        parsed.add(genreModel);
                                    }
                                    genres = parsed;

                                    if (genres != null && genres.size() > 0) {
                                        hideEmptyState();
                                        if (genreAdapter != null)
                                            genreAdapter.setItems(genres);

                                        recyclerView.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (successCode == 0) {
                            recyclerView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing field shows the retry layout with the
                        // no_data message, without changing the grid's visibility.
                        e.printStackTrace();
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                        emptyMessageText.setText(getString(R.string.no_data));
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The search field loses focus while the view is torn down.
            if (searchEditText != null)
                searchEditText.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideEmptyState() {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (genreAdapter != null) {
            if (genres.size() > 0) {
                genres.get(0);
            }
        }
    }
}
