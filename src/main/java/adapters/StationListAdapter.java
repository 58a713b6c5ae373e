/*
 * Shows a list of radio stations in a RecyclerView without filtering, using the same row layout
 * and binding as the search list: name, genre summary, country, subtitle, logo and a favorite icon
 * tinted by theme. The count and the binding read from items. Row, favorite button and menu button
 * taps are sorted by view id into three listeners that get only the view and the adapter position,
 * so a caller has to look the station up in its own copy of the list.
 */
package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class StationListAdapter extends RecyclerView.Adapter {
    /**
     * The list every row, the count and the click positions refer to.
     */
    private List items;
    /**
     * Filled only by replaceItems; no count, binding or click code here reads it.
     */
    private List visibleItems;
    private StationClickListener itemClickListener;
    private FavoriteClickListener favoriteListener;
    private MenuClickListener menuListener;

    /**
     * Only items is set here, so visibleItems stays null until replaceItems is called.
     */
    public StationListAdapter(List items) {
        this.items = items;
    }

    /**
     * Copies the entries into new lists, so later changes to the caller's list no longer reach the
     * adapter until it is called again.
     */
    public void replaceItems(List items) {
        this.items = new ArrayList();
        this.visibleItems = new ArrayList();
        this.items.addAll(items);
        this.visibleItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setFavoriteListener(FavoriteClickListener listener) {
        this.favoriteListener = listener;
    }

    public void setItemClickListener(StationClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMenuListener(MenuClickListener listener) {
        this.menuListener = listener;
    }

    /**
     * Joins the non-empty genre, second genre and country in that order without repeats by
     * stripping the brackets from the set's text form; for example, "Rock", "" and "Spain" give
     * "Rock, Spain".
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
     * Like buildGenreSummary without the first genre; for example, second genre "News" and country
     * "News" collapse to "News".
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

    /**
     * Counted from items, to match the list onBindViewHolder reads.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Must match the value onBindViewHolder checks, or no row is bound.
     */
    @Override
    public int getItemViewType(int position) {
        // every row uses the same view type
        return 11102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Only Station entries are bound; any other entry leaves the recycled row as it was.
        if (getItemViewType(position) == 11102 && this.items.get(position) instanceof Station) {

            Station item = (Station) this.items.get(position);
            StationViewHolder holder = (StationViewHolder) viewHolder;

            if (item != null) {

                holder.nameView.setText(item.getName());
                // The genre summary already ends with the country when one is set, and countryView
                // shows it again on its own.
                holder.genreView.setText(buildGenreSummary(item));
                holder.countryView.setText(item.getCountry());
                holder.thirdGenreView.setText(buildSubtitle(item));

                // A null or empty logo URL gets the default icon; otherwise the same icon is given
                // to the loader as its placeholder.
                if (TextUtils.isEmpty(item.getLogoUrl()))
                    holder.logoView.setImageResource(R.drawable.ic_station_default);
                else {
                    ImageLoader.getInstance().load(item.getLogoUrl(), R.drawable.ic_station_default, holder.logoView);
                }

                // Filled or outlined heart from the favorite state, tinted by theme; if anything
                // throws, the exception is dropped and the button keeps what a previous binding
                // left on it.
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

                // Tags the button with its station so handlers holding only the view can reach it.
                holder.favoriteButton.setTag(item);
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_station_list, parent, false);
        return new StationViewHolder(view);
    }

    /**
     * Callers get only a position, which indexes into items.
     */
    public interface StationClickListener {
        /**
         * Called when an station item in the list is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onStationClicked(View view, int position);
    }

    public interface MenuClickListener {
        /**
         * Called when the menu button of a station item is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onMenuClicked(View view, int position);
    }

    public interface FavoriteClickListener {
        /**
         * Called when the favorite button of a station item is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onFavoriteClicked(View view, int position);
    }

    /**
     * Caches the row's views and listens for taps on the row, the heart button and the menu
     * button.
     */
    private class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView logoView;

        private ImageButton favoriteButton, menuButton;

        private TextView nameView, genreView, countryView, thirdGenreView;

        public StationViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            genreView = (TextView) itemView.findViewById(R.id.txt_classic);
            countryView = (TextView) itemView.findViewById(R.id.txt_country_name);
            logoView = (ImageView) itemView.findViewById(R.id.radio_image);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.img_heart);
            thirdGenreView = (TextView) itemView.findViewById(R.id.txt_classic_third);
            menuButton = (ImageButton) itemView.findViewById(R.id.dots);
            // One listener for three views; onClick sorts them by view id.
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // On NO_POSITION (the row's position is pending after a data change) the click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // The heart id goes to the favorite listener, the dots id to the menu listener, and
            // any other view (the row) to the station listener, each only when that listener is
            // set.
            if (v.getId() == R.id.img_heart) {

                if (StationListAdapter.this.favoriteListener != null)
                    StationListAdapter.this.favoriteListener.onFavoriteClicked(v, getAdapterPosition());

            } else if (v.getId() == R.id.dots) {
                if (StationListAdapter.this.menuListener != null)
                    StationListAdapter.this.menuListener.onMenuClicked(v, getAdapterPosition());
            } else {

                if (StationListAdapter.this.itemClickListener != null)
                    StationListAdapter.this.itemClickListener.onStationClicked(v, getAdapterPosition());
            }
        }

    }

}
