package adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import utils.ImageLoader;
import app.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Every entry is cast to Station when bound, so the list may hold only Station or null entries.
 * Any other type throws ClassCastException.
 */
public class RecentListAdapter extends RecyclerView.Adapter {

    private List items;

    private RecentClickListener clickListener;
    private RecentLongClickListener longClickListener;

    /**
     * Keeps the caller's list itself; only replaceItems makes a copy.
     */
    public RecentListAdapter(List items) {

        this.items = items;
    }

    /**
     * Copies into a new list, so later changes to the argument do not affect the rows.
     */
    public void replaceItems(List items) {
        this.items = new ArrayList();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setClickListener(RecentClickListener listener) {

        clickListener = listener;
    }

    public void setLongClickListener(RecentLongClickListener listener) {

        longClickListener = listener;

    }
    @Override
    public int getItemCount() {

        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Station item = (Station) this.items.get(position);
        RecentListAdapter.RecentViewHolder holder = (RecentListAdapter.RecentViewHolder) viewHolder;

        // A null entry leaves the row as inflated or recycled.
        if (item != null) {

            holder.nameView.setText(item.getName());
            // An empty logo URL shows the default drawable without calling the loader.
            if (TextUtils.isEmpty(item.getLogoUrl()))
                holder.logoView.setImageResource(R.drawable.ic_station_default);
            else {
                ImageLoader.getInstance().load(item.getLogoUrl(), R.drawable.ic_station_default, holder.logoView);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_list_item, parent, false);

        return new RecentListAdapter.RecentViewHolder(view);
    }

    public interface RecentLongClickListener {
        /**
         * Called when an station item in the list is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onRecentLongClicked(View view, int position);
    }

    public interface RecentClickListener {
        /**
         * Called when an station item in the list is clicked/tapped
         *
         * @param view     The view which was clicked
         * @param position The adapter position of the station item which was clicked
         */
        void onRecentClicked(View view, int position);
    }

    private class RecentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView logoView;

        TextView nameView;

        public RecentViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.id_station_name_tv);
            logoView = (ImageView) view.findViewById(R.id.id_station_logo_iv);

            // Only a plain click listener is registered on the row. A tap calls both the click
            // listener and the long-click listener, each one when it is set, with the same
            // position.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // On NO_POSITION (the row's position is pending after a data change) the click is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (clickListener != null)
                clickListener.onRecentClicked(view, getAdapterPosition());

            if (longClickListener != null)
                longClickListener.onRecentLongClicked(view, getAdapterPosition());
        }


    }

}
