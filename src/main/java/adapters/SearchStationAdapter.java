/*
 * Shows radio stations in a RecyclerView that can be narrowed by a text query matched against each
 * station's name and genres. items holds every entry, and visibleItems, which the filter replaces,
 * is what the rows are drawn from. Each row shows the name, two derived genre and country labels,
 * the country, a logo and a favorite icon whose fill and tint come from the app's favorite and
 * theme state. Row, favorite button and menu button taps are sorted by view id into three
 * listeners, and each listener gets the view, the position and the visible entry.
 */
package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import utils.ImageLoader;
import app.model.Station;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchStationAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full list; each filter pass starts from it.
     */
    private List items;
    /**
     * The list the rows, the count and the click callbacks index into.
     */
    private List visibleItems;
    private SearchStationClickListener itemClickListener;
    private SearchFavoriteListener favoriteListener;
    private SearchMenuListener menuListener;

    /**
     * Both fields start out as the same list, so they stay in step until replaceItems or a filter
     * gives visibleItems its own list.
     */
    public SearchStationAdapter(List items) {
        this.items = items;
        this.visibleItems = items;
    }

    /**
     * Removes from the list the caller passes in, not from items or visibleItems, and returns the
     * removed entry. An out-of-range position throws IndexOutOfBoundsException before
     * notifyItemRemoved is reached.
     */
    public Object removeItemAt(int position, List subItems) {
        Object object = subItems.remove(position);
        // Only the list passed in shrinks; for getItemCount to agree with this notification,
        // subItems must be the list visibleItems currently refers to.
        notifyItemRemoved(position);
        return object;
    }

    /**
     * Copies the entries into two fresh lists, so filtering never changes items or the caller's
     * list; any previous filter result is discarded.
     */
    public void replaceItems(List items) {
        this.items = new ArrayList();
        this.visibleItems = new ArrayList();
        this.items.addAll(items);
        this.visibleItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemClickListener(SearchStationClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFavoriteListener(SearchFavoriteListener listener) {
        this.favoriteListener = listener;
    }

    public void setMenuListener(SearchMenuListener listener) {
        this.menuListener = listener;
    }

    /**
     * Collects genre, second genre and country in that order, skipping null or empty values, and
     * the LinkedHashSet keeps that order while dropping repeats. The set prints as "[a, b]" and
     * the substring removes the brackets; for example, genre "Jazz", second genre "Jazz" and
     * country "France" give the set [Jazz, France] and return "Jazz, France".
     */
    private String buildGenreSummary(Station station) {
        Set<String> labels = new LinkedHashSet<>();

        if (!TextUtils.isEmpty(station.getGenre())) {
            labels.add(station.getGenre());
        }
        if (!TextUtils.isEmpty(station.getSecondGenre())) {
            labels.add(station.getSecondGenre());
        }
        if (!TextUtils.isEmpty(station.getCountry())) {
            labels.add(station.getCountry());
        }

        if (labels.isEmpty()) {
            return "";
        }

        String joined = labels.toString();
        return joined.substring(1, joined.length() - 1);
    }

    /**
     * Same joining as buildGenreSummary but without the first genre; for example, second genre
     * "Pop" and country "Italy" give "Pop, Italy", and two equal values give just one.
     */
    private String buildSubtitle(Station station) {
        Set<String> labels = new LinkedHashSet<>();

        if (!TextUtils.isEmpty(station.getSecondGenre())) {
            labels.add(station.getSecondGenre());
        }
        if (!TextUtils.isEmpty(station.getCountry())) {
            labels.add(station.getCountry());
        }

        if (labels.isEmpty()) {
            return "";
        }

        String joined = labels.toString();
        return joined.substring(1, joined.length() - 1);
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    @Override
    public Filter getFilter() {

        // An empty query shows every item again. Otherwise a Station is kept when its lowercased
        // name, genre or second genre contains the lowercased query. Entries that are not Station are
        // dropped from the result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased once here, and each station field is lowercased before
                // the contains check, so matching ignores case; for example, "rock" keeps a
                // station named "Classic Rock FM".
                String charString = charSequence.toString().toLowerCase();
                // This runs on the filter's worker thread, so the result is built in a local list
                // and visibleItems changes only in publishResults, on the main thread.
                List result;

                if (!charString.isEmpty()) {
                    result = items;
                    List filteredList = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i) instanceof Station) {
                            Station item = (Station) result.get(i);
                            if (item.getName().toLowerCase().contains(charString)
                                    || item.getGenre().toLowerCase().contains(charString)
                                    || item.getSecondGenre().toLowerCase().contains(charString)) {
                                filteredList.add(item);
                            }
                        }
                    }
                    result = filteredList;
                } else {
                    // An empty query publishes items itself, bringing back every entry.
                    result = items;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; swapping the whole list needs a full rebind, so
                // notifyDataSetChanged is used.
                visibleItems = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {

        // every row uses the same view type
        if (visibleItems.get(position) instanceof Station) {
            // onBindViewHolder checks for this same value before binding, so a different value
            // here would leave rows unbound.
            return 11102;
        } else
            return 11102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Non-Station entries are not bound, so a recycled row keeps its earlier contents.
        if (getItemViewType(position) == 11102 && visibleItems.get(position) instanceof Station) {

            Station item = (Station) visibleItems.get(position);
            SearchViewHolder holder = (SearchViewHolder) viewHolder;

            if (item != null) {

                holder.nameView.setText(item.getName());

                // The genre summary also contains the country, and the country is shown again in
                // its own view, so the same country text can appear in two places in one row.
                holder.genreView.setText(buildGenreSummary(item));
                holder.countryView.setText(item.getCountry());
                holder.thirdGenreView.setText(buildSubtitle(item));

                // A null or empty logo URL gets the default icon directly; otherwise the loader is
                // given that icon as its placeholder.
                if (TextUtils.isEmpty(item.getLogoUrl()))
                    holder.logoView.setImageResource(R.drawable.ic_station_default);
                else {
                    ImageLoader.getInstance().load(item.getLogoUrl(), R.drawable.ic_station_default, holder.logoView);
                }

                // Picks the filled or outlined heart from the favorite state, then a tint from the
                // dark-theme setting. Any exception is swallowed, and the button then keeps the
                // icon and tint from whatever station the recycled row showed before.
                try{
                    if(AppApplication.getInstance().getApplicationContext() != null){
                        if(AppApplication.getInstance().isStationFavorite(item)){
                            holder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_24_filled);
                            if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.bordercolor));
                            } else
                                holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.white_color));
                        }
                        else{
                            holder.favoriteButton.setImageResource(R.drawable.ic_baseline_favorite_border_24);
                            if (!AppApplication.getInstance().isDarkThemeSet(AppApplication.getInstance().getApplicationContext())) {
                                holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.bottom_sheet_pull_over_color_dm));
                            } else
                                holder.favoriteButton.setColorFilter(ContextCompat.getColor(AppApplication.getInstance().getApplicationContext(), R.color.white_color));
                        }
                    }
                }catch (Exception e){}

                // The station is stored on the button, so code holding only the button view can
                // reach the station it belongs to.
                holder.favoriteButton.setTag(item);
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as StationListAdapter, so the view ids looked up in
        // SearchViewHolder must exist in it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_station_list, parent, false);
        return new SearchViewHolder(view);
    }

    /**
     * Receives the tapped view, its adapter position and the entry from visibleItems at that
     * position.
     */
    public interface SearchStationClickListener {

        void onSearchStationClicked(View view, int position, Object item);
    }

    public interface SearchMenuListener {

        void onSearchMenuClicked(View view, int position, Object item);
    }

    public interface SearchFavoriteListener {
        /**
         * Called when the favorite button of a station item is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onSearchFavoriteClicked(View view, int position, Object item);
    }

    /**
     * Holds the row's views; one onClick serves the row, the heart button and the menu button.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView logoView;
        private TextView nameView, genreView, countryView, thirdGenreView;
        private ImageButton favoriteButton, menuButton;

        public SearchViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            genreView = (TextView) itemView.findViewById(R.id.txt_classic);
            countryView = (TextView) itemView.findViewById(R.id.txt_country_name);
            logoView = (ImageView) itemView.findViewById(R.id.radio_image);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.img_heart);
            thirdGenreView = (TextView) itemView.findViewById(R.id.txt_classic_third);
            menuButton = (ImageButton) itemView.findViewById(R.id.dots);

            // All three views share this holder as their listener, so onClick tells them apart by
            // view id.
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // On NO_POSITION (the row's position is pending after a data change) the click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // The heart id goes to the favorite listener, the dots id goes to the menu listener,
            // and any other view, which here means the row itself, goes to the item listener. Each
            // one is skipped when its listener is unset.
            if (v.getId() == R.id.img_heart) {
                if (SearchStationAdapter.this.favoriteListener != null) {
                    SearchStationAdapter.this.favoriteListener.onSearchFavoriteClicked(v, getAdapterPosition(), SearchStationAdapter.this.visibleItems.get(getAdapterPosition()));
                }
            } else if (v.getId() == R.id.dots) {
                if (SearchStationAdapter.this.menuListener != null) {
                    SearchStationAdapter.this.menuListener.onSearchMenuClicked(v, getAdapterPosition(), SearchStationAdapter.this.visibleItems.get(getAdapterPosition()));
                }
            } else {
                if (SearchStationAdapter.this.itemClickListener != null) {
                    SearchStationAdapter.this.itemClickListener.onSearchStationClicked(v, getAdapterPosition(), SearchStationAdapter.this.visibleItems.get(getAdapterPosition()));
                }
            }
        }

    }

}
