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

import models.CountryModel;
import utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of countries (item_recycler_country rows: flag, name, station count), filtered on the
 * country name.
 */
public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List items;
    private List visibleItems;
    private OnItemClickListener itemClickListener;

    public CountryAdapter(Context context, List items, boolean showAll, Activity activity) {
        this.items = items;
        this.visibleItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void updateCountries(List countries) {
        this.items = new ArrayList(countries);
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
                    if (query.isEmpty() || (item instanceof CountryModel && ((CountryModel) item).getName() != null
                            && ((CountryModel) item).getName().toLowerCase().contains(query))) {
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
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CountryModel item = (CountryModel) visibleItems.get(position);
        CountryViewHolder holder = (CountryViewHolder) viewHolder;
        holder.nameView.setText(item.getName());
        holder.countView.setText(item.getTotalRadioStations());
        if (TextUtils.isEmpty(item.getImage())) {
            holder.flagView.setImageResource(R.drawable.ic_station_default);
        } else {
            ImageLoader.getInstance().load(item.getImage(), R.drawable.ic_station_default, holder.flagView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView flagView;
        private final TextView nameView, countView;

        CountryViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.img_flag);
            nameView = itemView.findViewById(R.id.txt_name);
            countView = itemView.findViewById(R.id.txt_stat_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemClickListener != null) {
                itemClickListener.onItemClick(visibleItems.get(position));
            }
        }
    }
}
