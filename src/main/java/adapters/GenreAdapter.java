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

import hc.Genre;
import utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of genres (item_recycler_country rows: image, name, station count), filtered on the genre
 * name.
 */
public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List items;
    private List visibleItems;
    private OnGenreClickListener genreClickListener;

    public GenreAdapter(Context context, List items, Activity activity) {
        this.items = items;
        this.visibleItems = items;
    }

    public void setOnGenreClickListener(OnGenreClickListener listener) {
        this.genreClickListener = listener;
    }

    public void setItems(List genres) {
        this.items = new ArrayList(genres);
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
                    if (query.isEmpty() || (item instanceof Genre && ((Genre) item).getName() != null
                            && ((Genre) item).getName().toLowerCase().contains(query))) {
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
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Genre item = (Genre) visibleItems.get(position);
        GenreViewHolder holder = (GenreViewHolder) viewHolder;
        holder.nameView.setText(item.getName());
        holder.countView.setText(item.getTotalStations());
        if (TextUtils.isEmpty(item.getGenreImage())) {
            holder.imageView.setImageResource(R.drawable.ic_station_default);
        } else {
            ImageLoader.getInstance().load(item.getGenreImage(), R.drawable.ic_station_default, holder.imageView);
        }
    }

    public interface OnGenreClickListener {
        void onGenreClick(Object genre);
    }

    private class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView nameView, countView;

        GenreViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_flag);
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_stat_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && genreClickListener != null) {
                genreClickListener.onGenreClick(visibleItems.get(position));
            }
        }
    }
}
