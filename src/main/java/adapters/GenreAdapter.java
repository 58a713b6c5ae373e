package adapters;

import android.app.Activity;
import android.content.Context;

import models.Genre;

import java.util.List;

/**
 * Grid of genres (item_recycler_country rows: image, name, station count), filtered on the genre name.
 */
public class GenreAdapter extends NamedItemAdapter {

    private OnGenreClickListener listener;

    public GenreAdapter(Context context, List items, Activity activity) {
        super(items);
    }

    public void setOnGenreClickListener(OnGenreClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List genres) {
        replaceAll(genres);
    }

    @Override
    String nameOf(Object item) {
        return item instanceof Genre ? ((Genre) item).getName() : null;
    }

    @Override
    String countOf(Object item) {
        return ((Genre) item).getTotalStations();
    }

    @Override
    String imageOf(Object item) {
        return ((Genre) item).getGenreImage();
    }

    @Override
    void onItemClicked(Object item) {
        if (listener != null) {
            listener.onGenreClick(item);
        }
    }

    public interface OnGenreClickListener {
        void onGenreClick(Object genre);
    }
}
