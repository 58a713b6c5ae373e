/*
 * Shows countries in a grid with a search box; tapping one opens CountryStationsActivity.
 * onCreateView only binds views, then onActivityCreated wires listeners, picks the column count
 * and fills the list from StationCache, or else calls loadCountries. The callback of the
 * LocaleLogRequest built there parses the JSON reply into CountryModel objects. It saves them to
 * the cache and the adapter, and switches between the loader, search, list and refresh views.
 * Refresh clicks and setUserVisibleHint reload only while the list is empty; typing filters
 * through the adapter, and the close icon inside the field clears it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryStationsActivity;

import adapters.CountryAdapter;

import app.loader.LocaleLogRequest;

import utils.NetworkUtils;
import app.storage.StationCache;

import models.CountryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesFragment extends Fragment implements View.OnClickListener, TextWatcher,
        View.OnTouchListener, View.OnFocusChangeListener,
        CountryAdapter.OnItemClickListener {


    /**
     * True while the search field shows its close icon; onTouch clears the text only while this
     * holds.
     */
    private boolean isSearchActive = false;

    private RecyclerView countryRecyclerView;
    private EditText searchEditText;
    private LinearLayout searchLayout;
    private LinearLayout refreshLayout;
    private ImageView emptyMessageIcon;
    private TextView emptyMessageText;
    private ConstraintLayout fragmentRootLayout;
    private LinearLayout loaderLayout;

    /**
     * Null until onActivityCreated runs, which is why the loader callback and onTextChanged check
     * it before use.
     */
    private CountryAdapter countriesAdapter;
    /**
     * Null or empty means nothing is loaded yet. The refresh click and setUserVisibleHint reload only in that
     * state.
     */
    private List countries;

    /**
     * Set by each loadCountries call; once non-null, onActivityCreated no longer starts a load,
     * though the refresh click and setUserVisibleHint still can.
     */
    private LocaleLogRequest countriesLoader;

    private Toolbar toolbar;


    /**
     * Runs after onCreateView, so every view field is already bound here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            ((CountryActivity) getActivity()).setupToolbar(toolbar);
            refreshLayout.setOnClickListener(this);
            searchEditText.addTextChangedListener(this);
            searchEditText.setOnFocusChangeListener(this);
            searchEditText.setOnTouchListener(this);

            // The field starts with only the search icon; onTextChanged adds the close icon once
            // text appears.
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);

            int orientation = getResources().getConfiguration().orientation;

            // Six columns in landscape, four otherwise; the choice is made once here, not on later
            // rotation callbacks.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                countryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            } else {

                countryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            }


            // The adapter starts on an empty list, which keeps the empty-list reload conditions in
            // onClick and setUserVisibleHint true until data arrives.
            countries = new ArrayList<>();

            countriesAdapter = new CountryAdapter(getActivity(), countries, false, getActivity());
            countriesAdapter.setOnItemClickListener(this);
            countryRecyclerView.setAdapter(countriesAdapter);
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Loads only when no loader has been created yet and getUserVisibleHint() holds. The cache is used
                // before the network.
                if ((countriesLoader == null) && getUserVisibleHint()) {
                    if (StationCache.getInstance().hasCountries()) {
                        // The cached list replaces the field and is pushed to the adapter, so no
                        // request is made.
                        countries = StationCache.getInstance().getCountries();
                        if (countriesAdapter != null)
                            countriesAdapter.updateCountries(countries);

                    } else {
                        loadCountries();


                    }
                }
            } else {
                // Offline, the list stays empty, and the refresh layout takes the place of search
                // until a click finds the network.
                refreshLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadCountries() {
        // Each call replaces countriesLoader with a new request whose callback updates the views
        // below.
        countriesLoader = new LocaleLogRequest(new LocaleLogRequest.LocaleLogCallback() {
            @Override
            public void onStart() {
                // When isAdded() is false, the loader stays hidden and search stays as it was.
                if (!CountriesFragment.this.isAdded()) return;
                if (loaderLayout != null) loaderLayout.setVisibility(View.VISIBLE);
                if (searchLayout != null) searchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // Any exception while showing the error state is only printed, leaving the views
                // as far as they got.
                try {
                    if (loaderLayout != null) loaderLayout.setVisibility(View.GONE);
                    if (searchLayout != null) searchLayout.setVisibility(View.GONE);
                    countryRecyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(CountriesFragment.this.getString(R.string.no_data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (loaderLayout != null) loaderLayout.setVisibility(View.GONE);
                if (searchLayout != null) searchLayout.setVisibility(View.VISIBLE);

                // An empty reply while offline shows the refresh layout as it is; online, it also
                // swaps in the refresh icon and the no_data text.
                if (response == null || response.length() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(CountriesFragment.this.getActivity())) {
                        countryRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    countryRecyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                    emptyMessageText.setText(CountriesFragment.this.getString(R.string.no_data));
                    return;
                }

                try {
                    // The reply must be an object with int "success", string "message" and an
                    // array "data" whose entries hold the strings cc, image, total_radio_stations,
                    // c_name and c_lang; getInt and getString throw JSONException when a key is
                    // absent.
                    JSONObject parentJsonObject = new JSONObject(response);

                    int successCode = parentJsonObject.getInt("success");
                    String message = parentJsonObject.getString("message");

                    /*
                    We verify to success code
                     */


                    if (successCode == 1) {


                        // With success 1 but no "data", or an empty array, the method returns with
                        // the list and refresh views unchanged.
                        if (parentJsonObject.has("data")) {

                            JSONArray parentArray = parentJsonObject.getJSONArray("data");

                            if (parentArray.length() > 0) {
                                List parsed = new ArrayList<>();
                                // Example: a "data" array of three valid entries yields three
                                // CountryModel objects in reply order; if the third lacks
                                // "c_lang", the parse aborts and none are kept.
                                for (int i = 0; i < parentArray.length(); i++) {

                                    // A missing key in any entry aborts the whole parse. The
                                    // field keeps its previous list, so a later load can retry.
                                    JSONObject countryObject = parentArray.getJSONObject(i);

                                    CountryModel country = new CountryModel();
                                    country.setCountryCode(countryObject.getString("cc"));
                                    country.setImage(countryObject.getString("image"));
                                    country.setTotalRadioStations(countryObject.getString("total_radio_stations"));
                                    country.setCountryName(countryObject.getString("c_name"));
                                    country.setLanguage(countryObject.getString("c_lang"));

                                    parsed.add(country);
                                }
                                CountriesFragment.this.countries = parsed;

                                // The cache is filled so the next onActivityCreated takes the
                                // cache branch instead of loading.
                                StationCache.getInstance().saveCountries(CountriesFragment.this.countries);

                                if (CountriesFragment.this.countries != null) {
                                    if (CountriesFragment.this.countries.size() > 0) {
                                        CountriesFragment.this.onCountriesReady();
                                    }

                                }


                                if (CountriesFragment.this.countriesAdapter != null) {
                                    CountriesFragment.this.countriesAdapter.updateCountries(CountriesFragment.this.countries);

                                }

                                // Only a successful, non-empty parse shows the list and hides the
                                // refresh layout.
                                countryRecyclerView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                return;


                            } else {
                                return;
                            }

                        } else {
                            return;
                        }


                    } else if (successCode == 0) {
                        countryRecyclerView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        return;
                    }


                } catch (JSONException e) {
                    // Every branch inside the try returns, so the lines after this catch run only
                    // for a JSONException, such as a reply that is not JSON or lacks "success".
                    e.printStackTrace();
                }

                // Invalid response: show the refresh message
                refreshLayout.setVisibility(View.VISIBLE);
                emptyMessageIcon.setImageResource(R.drawable.ic_refresh);
                emptyMessageText.setText(CountriesFragment.this.getString(R.string.no_data));
            }
        });

    }

    private void onCountriesReady() {

    }

    /**
     * Only inflates and looks up views; listeners and the adapter are attached later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_countries, container, false);
        toolbar = contentView.findViewById(R.id.toolbar_view_all);
        countryRecyclerView = contentView.findViewById(R.id.country_recycler_view);
        searchEditText = contentView.findViewById(R.id.country_edit_text);
        searchLayout = contentView.findViewById(R.id.search_layout);
        refreshLayout = contentView.findViewById(R.id.refresh_layout_text_message);

        emptyMessageIcon = contentView.findViewById(R.id.empty_message_iv);
        emptyMessageText = contentView.findViewById(R.id.empty_message_tv);
        fragmentRootLayout = contentView.findViewById(R.id.id_country_fragment);
        loaderLayout = contentView.findViewById(R.id.loader_country_layout);

        return contentView;
    }


    /**
     * Only the refresh layout is handled; clicks from other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh_layout_text_message) {
            // Clicks that arrive when isAdded() is false are ignored.
            if (!isAdded()) return;

            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Online, refresh is hidden and search shown at once; a new load starts only if
                // the list is still null or empty.
                refreshLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                if (isAdded() && ((countries == null) || (countries.size() == 0)))
                    loadCountries();

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Any non-empty text, even spaces alone, adds the close icon and sets isSearchActive. Example:
     * typing "f" shows the icon and filters; deleting back to "" removes the icon and scrolls to
     * the top.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds
                    (R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
            searchEditText.setCompoundDrawablePadding(20);
            isSearchActive = true;
        } else {
            searchEditText.setCompoundDrawablesWithIntrinsicBounds
                    (R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
            searchEditText.setCompoundDrawablePadding(20);
            isSearchActive = false;
        }


        if (countriesAdapter != null) {
            // Filtering goes through the adapter's Filter. An empty string also triggers scrollToPosition(0).
            countriesAdapter.getFilter().filter(s);
            if (s.length() == 0) {
                countryRecyclerView.scrollToPosition(0);

            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // An ACTION_UP over the close icon clears the field while it has text; a tap elsewhere
        // only moves the cursor. Returning false lets the field still handle the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getWidth minus getTotalPaddingRight is where the right padding, which includes the
            // close icon, begins. For example, with a width of 600 and a total right padding of
            // 80, touches at x of 520 or more clear the field.
            if (isSearchActive && event.getX() >= searchEditText.getWidth() - searchEditText.getTotalPaddingRight()) {
                // Setting empty text calls back onTextChanged, which removes the close icon,
                // resets isSearchActive, reruns the filter and scrolls to the top.
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        }
        return false;
    }


    /**
     * Without network a toast is shown and nothing opens; items that are not CountryModel are
     * ignored.
     */
    @Override
    public void onItemClick(Object item) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (item instanceof CountryModel) {
                CountryModel countryModel = (CountryModel) item;
                Intent intent = new Intent(getActivity(), CountryStationsActivity.class);
                // This putExtra overload only compiles if CountryModel is Serializable or
                // Parcelable.
                intent.putExtra("station_model", countryModel);
                startActivity(intent);

            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.country_edit_text) {
            try {


                // All three branches show the search icon; only the one for non-blank text adds the
                // close icon and sets isSearchActive. So whitespace alone counts as inactive here
                // but as active in onTextChanged.
                if (hasFocus && searchEditText.getText().toString().trim().length() == 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    isSearchActive = false;
                } else if (searchEditText.getText().toString().trim().length() > 0) {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.ic_magnify_grey600_24dp, 0, R.drawable.ic_close_grey600_18dp, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    isSearchActive = true;
                } else {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds
                            (R.drawable.ic_magnify_grey600_24dp, 0, 0, 0);
                    searchEditText.setCompoundDrawablePadding(20);
                    isSearchActive = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike onActivityCreated, this path does not look at countriesLoader or the cache, so it
     * loads whenever the fragment becomes visible with an empty list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        /*
        Here we check if user is currently in this fragment. This means we have to load countries if we don't have.
        If there is a loader countries list is empty
         */
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // Visibility hints can arrive before the fragment is attached, so isAdded keeps a
                // load from starting then; any exception on this path is only printed.
                if (isVisibleToUser && isAdded()) {
                    if ((countries == null) || (countries.size() == 0)) {
                        loadCountries();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing focus calls back onFocusChange, which resets the icons and isSearchActive from
        // the current text.
        try {
            // searchEditText is null until onCreateView has inflated the view.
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

    @Override
    public void onStop() {
        super.onStop();
    }
}
