/*
 * Shows a list of countries in a RecyclerView that the user can narrow with a text filter, one row
 * per country with its name, station count and flag. The adapter keeps two lists: items holds
 * every entry and visibleItems holds the entries the rows are drawn from. A filter pass reads
 * items and publishes a new visibleItems, and replaceItems resets both lists from fresh data. A
 * row tap hands the visible entry at that position to the registered ItemSelectListener.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import utils.ImageLoader;
import loading.LoadMode;
import models.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter implements Filterable {

    private LoadMode loadMode;
    /**
     * Full unfiltered list; every filter pass starts from this list, so a narrower query never
     * works on an already filtered result.
     */
    private List items;
    /**
     * The list the rows are drawn from; getItemCount, onBindViewHolder and the click handler all
     * index into it, so positions always refer to this list and not to items.
     */
    private List visibleItems;
    private ItemSelectListener itemClickListener;
    Activity activity;

    /**
     * Both fields start out as the same list object, so until replaceItems or a filter runs,
     * changes the caller makes to that list show up in both.
     */
    public CountryListAdapter(Context context, List items, Activity activity) {
        this.items = items;
        this.visibleItems = items;
        this.loadMode = LoadMode.DEFAULT;
        this.activity = activity;
    }

    public void setItemClickListener(ItemSelectListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Copies the entries into two separate new lists, so a later filter that replaces visibleItems
     * never touches items or the caller's list; any active filter is dropped until the filter is
     * run again.
     */
    public void replaceItems(List items) {
        this.items = new ArrayList();
        this.visibleItems = new ArrayList();
        this.items.addAll(items);
        this.visibleItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.visibleItems.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's worker thread, so the result is built in a local list
                // and visibleItems changes only in publishResults, on the main thread.
                List result;

                // A non-empty query keeps entries whose search name contains it, ignoring case;
                // for example, "ger" keeps an entry whose search name is "Germany". An empty query
                // hands back items itself, so every entry shows again.
                if (!charString.isEmpty()) {
                    result = items;
                    List filteredList = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // Entries that are not Country are left out of a filtered result, but they
                        // stay in the list on an empty query.
                        if (result.get(i) instanceof Country) {
                            Country item = (Country) result.get(i);
                            if (item.getSearchName().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(item);
                            }
                        }
                    }
                    result = filteredList;
                } else {
                    result = items;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread and replaces the shown list as a whole, so every row is
                // rebound.
                visibleItems = (ArrayList) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * onBindViewHolder compares against this same value, so the two must change together.
     */
    @Override
    public int getItemViewType(int position) {
        // every row uses the same view type
        return 11101;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Only Country entries are bound; for any other entry the recycled row keeps whatever it
        // showed before.
        if (getItemViewType(position) == 11101 && visibleItems.get(position) instanceof Country) {

            Country item = (Country) visibleItems.get(position);
            CountryViewHolder holder = (CountryViewHolder) viewHolder;

            if (item != null) {

                holder.nameView.setText(item.getName());

                // The count is shown exactly as the model returns it, as text.
                String count = item.getStationCount();
                holder.countView.setText(count);

                // A null or empty flag URL shows the default icon, and an exception from the image
                // loader falls back to the same icon, so a row never keeps a flag left over from
                // an earlier binding.
                try {
                    if (TextUtils.isEmpty(item.getFlagUrl()))
                        holder.flagView.setImageResource(R.drawable.ic_station_default);
                    else {
                        ImageLoader.getInstance().load(item.getFlagUrl(), R.drawable.ic_station_default, holder.flagView);
                    }
                } catch (Exception e) {
                    holder.flagView.setImageResource(R.drawable.ic_station_default);
                }

            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_country, parent, false);

        return new CountryViewHolder(view);
    }

    public interface ItemSelectListener {
        void onItemSelected(Object obj);
    }

    /**
     * Caches the row's three views once per inflated row and makes the whole row its own click
     * target.
     */
    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView flagView;
        private TextView nameView, countView;

        public CountryViewHolder(View itemView) {
            super(itemView);

            this.flagView = (ImageView) itemView.findViewById(R.id.img_flag);
            this.nameView = (TextView) itemView.findViewById(R.id.txt_name);
            this.countView = (TextView) itemView.findViewById(R.id.txt_stat_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // On NO_POSITION the click is dropped and the listener is not called.
            if (position == RecyclerView.NO_POSITION)
                return;

            // The listener gets the entry object from visibleItems rather than a position, so it
            // receives the filtered entry that was tapped; with no listener set, the tap is
            // ignored.
            if (CountryListAdapter.this.itemClickListener != null)
                CountryListAdapter.this.itemClickListener.onItemSelected(visibleItems.get(getAdapterPosition()));
        }
    }

}
