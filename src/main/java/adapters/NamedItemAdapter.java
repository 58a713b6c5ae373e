package adapters;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of named items in item_recycler_country rows (image, name, station count), filtered on the
 * name: the country, genre and language grids. A tap hands the item to onItemClicked.
 */
abstract class NamedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List items;
    private List visibleItems;

    NamedItemAdapter(List items) {
        this.items = items;
        this.visibleItems = items;
    }

    /** The name shown and filtered on; null for an item of another type. */
    abstract String nameOf(Object item);

    abstract String countOf(Object item);

    abstract String imageOf(Object item);

    abstract void onItemClicked(Object item);

    void replaceAll(List items) {
        this.items = new ArrayList(items);
        this.visibleItems = this.items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString().toLowerCase();
                List filtered = new ArrayList();
                for (Object item : items) {
                    String name = nameOf(item);
                    if (query.isEmpty() || (name != null && name.toLowerCase().contains(query))) {
                        filtered.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                visibleItems = (List) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_country, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = visibleItems.get(position);
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.nameView.setText(nameOf(item));
        holder.countView.setText(countOf(item));
        String image = imageOf(item);
        if (TextUtils.isEmpty(image)) {
            holder.imageView.setImageResource(R.drawable.ic_station_default);
        } else {
            ImageLoader.getInstance().load(image, R.drawable.ic_station_default, holder.imageView);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView nameView, countView;

        ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_flag);
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_stat_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClicked(visibleItems.get(position));
            }
        }
    }
}
