/*
 * Shows a searchable grid of languages and opens LanguageStationsActivity for a tapped language.
 * onCreateView binds the views. onActivityCreated then wires the listeners, builds an empty
 * adapter and calls loadLanguages when the network is up. The loader's callbacks parse the JSON
 * reply into Language objects, hand them to the adapter and switch between the loader, search,
 * list and refresh layouts. Text changes filter the adapter, and hasSearchText links the icon
 * changes in the text callbacks to the clear-on-tap check in onTouch.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageStationsActivity;

import app.loader.DefaultLocationRequest;

import utils.NetworkUtils;

import models.Language;

import java.util.ArrayList;
import java.util.List;

import adapters.LanguageAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageFragment extends Fragment implements View.OnClickListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener,
        LanguageAdapter.OnItemClickListener {

    /**
     * Raw list of Language items. It starts empty in onActivityCreated and is replaced, not
     * appended to, by each fully parsed reply. setMenuVisibility and onClick load again only while
     * it is null or empty.
     */
    private List languages;
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private EditText searchEditText;
    private LinearLayout searchLayout;
    private LinearLayout refreshLayout;
    private TextView emptyMessageText;
    private ImageView emptyMessageImage;
    private LinearLayout loaderLayout;
    private Toolbar toolbar;

    /**
     * True while the search box shows the close icon on its right; onTouch only treats a
     * right-edge release as a clear while this holds.
     */
    private boolean hasSearchText = false;
    /**
     * Assigned only in loadLanguages, so once any load has begun onActivityCreated will not start
     * another; the other entry points check the list instead.
     */
    private DefaultLocationRequest languageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_language, container, false);

        recyclerView = v.findViewById(R.id.language_recycler_view);
        searchEditText = v.findViewById(R.id.language_edit_text);
        searchLayout = v.findViewById(R.id.search_layout);
        refreshLayout = v.findViewById(R.id.refresh_layout_text_message);
        emptyMessageImage = v.findViewById(R.id.empty_message_iv);
        emptyMessageText = v.findViewById(R.id.empty_message_tv);
        loaderLayout = v.findViewById(R.id.loader_genre_layout);
        toolbar = v.findViewById(R.id.toolbar_view_all);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips all wiring if the fragment is no longer attached, since the cast activity and
        // resources below need it.
        if (!isAdded()) return;

        ((LanguageActivity) getActivity()).setupToolbar(toolbar);
        refreshLayout.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);
        searchEditText.setOnTouchListener(this);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
        searchEditText.setCompoundDrawablePadding(20);

        // Landscape shows six columns per row; any other orientation shows four.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        }

        languages = new ArrayList();
        // The adapter starts with the empty list; parsed data reaches it later through setItems,
        // not through this reference.
        adapter = new LanguageAdapter(getActivity(), languages, false, getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            // Loads here only for a fragment that is visible and has no loader yet; a hidden
            // fragment waits for setMenuVisibility.
            if (languageLoader == null && getUserVisibleHint()) {
                loadLanguages();
            }
        } else {
            // Offline: the refresh message replaces the search bar, and a tap on it retries
            // through onClick.
            refreshLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // If this runs before onCreateView, refreshLayout and searchLayout are still null; any
        // exception is caught and logged, so the visibility change still completes.
        try {
            final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
            if (isNetworkAvailable) {
                if (isVisibleToUser && isAdded()) {
                    if (languages == null || languages.size() == 0)
                        loadLanguages();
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
    public void onClick(View v) {
        if(!isAdded()) return;
        switch (v.getId()) {
            case R.id.refresh_layout_text_message:
                // Without network the tap does nothing, and the refresh message stays in place.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    refreshLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        // A list that already holds items is shown again without a new request.
                        if (languages == null || languages.size() == 0) {
                            loadLanguages();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.language_edit_text) {
            try {
                // Gaining focus with blank or whitespace-only text shows just the magnifier.
                // Losing focus, or gaining it with text, picks the icons by whether trimmed text
                // remains.
                if (hasFocus && searchEditText.getText().toString().trim().length() == 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    hasSearchText = false;
                } else {
                    if (searchEditText.getText().toString().trim().length() > 0) {
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0,
                                R.drawable.ic_close_grey600_18dp, 0);
                        searchEditText.setCompoundDrawablePadding(20);
                        hasSearchText = true;
                    } else {
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                        searchEditText.setCompoundDrawablePadding(20);
                        hasSearchText = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(Object item) {
        // The network is checked before opening the station list; offline, a short toast is shown
        // instead.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());

        if (isNetworkAvailable) {
            if (item instanceof Language) {
                Language model = (Language) item;
                Intent intent = new Intent(getActivity(), LanguageStationsActivity.class);
                // The chosen Language goes to the next activity under the key "station_model";
                // non-Language items are ignored.
                intent.putExtra("station_model", model);
                startActivity(intent);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Untrimmed length is used here, so a lone space shows the close icon, unlike
        // onFocusChange, which trims.
        if (s.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            hasSearchText = false;
        }


        if (adapter != null) {
            // Each keystroke re-filters the adapter's items. Clearing the text also scrolls the
            // grid back to the first item.
            adapter.getFilter().filter(s);
            if (s.length() == 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A release over the close icon clears the text while text is present; a release
        // elsewhere only moves the cursor. Returning false lets the EditText still handle the touch
        // itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: width 600 and total right padding 80 put the close zone at x >= 520, so a
            // release at x = 540 clears while one at x = 300 does not.
            if (hasSearchText && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                searchEditText.setText("");
                // Clearing focus after the reset fires onFocusChange, which restores the plain
                // magnifier icon.
                searchEditText.clearFocus();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Focus is dropped on each resume, so the field does not stay focused with its cursor
            // shown when the screen returns.
            if (searchEditText != null)
                searchEditText.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void loadLanguages() {
        // Each call builds a new DefaultLocationRequest whose callback drives the view states.
        // onStart shows the loader and hides search, onSuccess parses the reply, and onError shows
        // the refresh message.
        languageLoader = new DefaultLocationRequest(new DefaultLocationRequest.DefaultLocationCallback() {
            @Override
            public void onStart() {
                // Views are touched only while attached; each one is also null-checked, because
                // the callback may fire before or after the views exist.
                if (isAdded()) {
                    if (null != loaderLayout) {
                        loaderLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != searchLayout) {
                        searchLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(String response) {
                if (null != loaderLayout) {
                    loaderLayout.setVisibility(View.GONE);
                }

                if (null != searchLayout) {
                    searchLayout.setVisibility(View.VISIBLE);
                }

                // A null or empty reply counts as no data. Offline, only the refresh layout is
                // shown. Online, its image and text are also set to the no-data message.
                if (response == null || response.length() == 0) {
                    final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
                    if (!isNetworkAvailable) {
                        recyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }

                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                    return;
                }

                try {
                    JSONObject object = new JSONObject(response);
                    int success = object.getInt("success");
                    // Only success == 1 with a non-empty "data" array changes the list. An empty
                    // array leaves the current views as they are. A value of 0 shows the refresh
                    // layout, and any other value changes nothing.
                    if (success == 1) {
                        if (object.has("data")) {
                            JSONArray jsonArray = object.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                List parsed = new ArrayList();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject languageObject = jsonArray.getJSONObject(i);
                                    Language language = new Language();
                                    // Each getString throws if its key is missing. One incomplete
                                    // entry aborts the whole parse: languages keeps its previous
                                    // list, so a later load can retry.
                                    language.setTotalRadioStations(languageObject.getString("total_radio_stations"));
                                    language.setLangName(languageObject.getString("lang_name"));
                                    language.setLangTrans(languageObject.getString("lang_trans"));
                                    language.setLangImage(languageObject.getString("lang_image"));
                                    parsed.add(language);
                                }
                                // The list is replaced only after every entry has parsed, so the
                                // adapter never receives a partial list.
                                languages = parsed;

                                if (languages != null && languages.size() > 0) {
                                    onLanguagesLoaded();
                                    if (adapter != null) {
                                        adapter.setItems(languages);
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Unlike the empty-reply case, this path leaves the refresh image and text
                        // as they already are.
                        if (success == 0) {
                            recyclerView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed response: show the refresh message
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));
                }
            }

            @Override
            public void onError() {
                try {
                    if (null != loaderLayout) {
                        loaderLayout.setVisibility(View.GONE);
                    }

                    if (null != searchLayout) {
                        // Unlike onSuccess, an error hides the search bar as well, so only the
                        // refresh message stays on screen for the user to retry.
                        searchLayout.setVisibility(View.GONE);
                    }

                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    emptyMessageImage.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(getString(R.string.no_data));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void onLanguagesLoaded() {
    }
}
