package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.CountryActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.GenreActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.LanguageActivity;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.activities.NetworkActivity;

import java.util.List;

/**
 * The browse screen's category tiles. The four lists are read by the same index; tile i opens
 * the list screen of category i (country, genre, language, frequency = networks).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private static final Class<?>[] SCREENS = {CountryActivity.class, GenreActivity.class,
            LanguageActivity.class, NetworkActivity.class};

    private final List<String> titles;
    private final List<String> labels;
    private final List<Integer> imageRes;
    private final List<Integer> iconRes;
    private final Activity activity;

    public CategoryAdapter(List<String> titles, List<String> labels, List<Integer> imageRes, List<Integer> iconRes, Activity activity) {
        this.titles = titles;
        this.labels = labels;
        this.imageRes = imageRes;
        this.iconRes = iconRes;
        this.activity = activity;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_tile, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.labelView.setText(labels.get(position));
        holder.imageView.setImageResource(imageRes.get(position));
        holder.iconView.setImageResource(iconRes.get(position));
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView, iconView;
        final TextView titleView, labelView;

        CategoryViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.category_image);
            iconView = view.findViewById(R.id.category_icon);
            titleView = view.findViewById(R.id.category_title);
            labelView = view.findViewById(R.id.category_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && position < SCREENS.length) {
                activity.startActivity(new Intent(activity, SCREENS[position]));
            }
        }
    }
}
