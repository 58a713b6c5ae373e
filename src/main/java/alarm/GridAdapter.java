/*
 * Shows StationItem icons in a RecyclerView, one image per cell. buildViewHolder makes each cell
 * from layoutRes, or from a padded FrameLayout when layoutRes is not positive. If the cell lacks
 * an ImageView, it adds one with the configured size, margins and gravity. bindItem puts the
 * item's icon on that image, or on the cell background when there is none. The class is abstract
 * and leaves onCreateViewHolder to a subclass.
 */
package alarm;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public abstract class GridAdapter extends RecyclerView.Adapter {
    private int layoutRes;
    private int imageViewId;
    /**
     * Copy of the list given to the constructor. Elements are cast to StationItem wherever they
     * are read, so any other type throws ClassCastException.
     */
    private ArrayList items;
    private int itemWidth = 36;
    private int itemHeight = 36;
    private int gravity = Gravity.CENTER;
    private int itemMargin = 2;
    private int padding = 5;
    private boolean matchWidth = true;

    public StationItem getItem(int i) {
        return (StationItem) items.get(i);
    }

    public GridAdapter(int layoutRes, int imageViewId, ArrayList items, boolean matchWidth, int itemWidth, int itemHeight, int itemMargin, int itemGravity, int padding) {
        this.layoutRes = layoutRes;
        this.imageViewId = imageViewId;
        this.items = new ArrayList(items);
        this.matchWidth = matchWidth;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemMargin = itemMargin;
        this.gravity = itemGravity;
        this.padding = padding;
    }

    public void bindItem(GridAdapter.ViewHolder holder, int i) {
        if (holder.image != null) {
            holder.image.setImageDrawable(((StationItem) items.get(i)).getIcon());
        } else {
            // With no image view, the icon becomes the cell's background.
            holder.root.setBackgroundDrawable(((StationItem) items.get(i)).getIcon());
        }
    }

    public GridAdapter.ViewHolder buildViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        if (layoutRes > 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        }
        if (view == null) {
            view = new FrameLayout(viewGroup.getContext());
            view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            view.setPadding(padding, padding, padding, padding);
        }
        GridAdapter.ViewHolder holder = new GridAdapter.ViewHolder(view, imageViewId);
        if (holder.image == null) {
            if (holder.root instanceof ViewGroup) {
                holder.image = new ImageView(viewGroup.getContext());
                // Width and height are pixels; only left and right margins are set.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight, gravity);
                params.setMargins(itemMargin, 0, itemMargin, 0);
                ((ViewGroup) holder.root).addView(holder.image, params);
            }
        }
        if (holder.image != null) {
            if (holder.image instanceof FloatingActionButton) {
                holder.image.setPadding(0, 0, 0, 0);
            }
            holder.image.setFocusable(true);
            // The image can take focus but is not clickable.
            holder.image.setClickable(false);
        }
        if (matchWidth) {
            // Each cell is at least the parent's width split evenly by item count, using int
            // division: a 300-pixel parent with 7 items gives 42.
            holder.root.setMinimumWidth(Math.round(viewGroup.getWidth() / getItemCount()));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((GridAdapter.ViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView image;

        public ViewHolder(View v, int imageViewId) {
            super(v);
            root = v;
            // findViewById gives null when the id is absent, which makes buildViewHolder add its
            // own ImageView.
            image = (ImageView) v.findViewById(imageViewId);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + root.getTag();
        }
    }

}
