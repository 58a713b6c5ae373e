package adapters;

import android.app.Activity;
import android.content.Context;

import models.Language;

import java.util.List;

/**
 * Grid of languages (item_recycler_country rows), filtered on the language name.
 */
public class LanguageAdapter extends NamedItemAdapter {

    private OnItemClickListener listener;

    public LanguageAdapter(Context context, List items, boolean showAll, Activity activity) {
        super(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        replaceAll(items);
    }

    @Override
    String nameOf(Object item) {
        return item instanceof Language ? ((Language) item).getLangName() : null;
    }

    @Override
    String countOf(Object item) {
        return ((Language) item).getTotalRadioStations();
    }

    @Override
    String imageOf(Object item) {
        return ((Language) item).getLangImage();
    }

    @Override
    void onItemClicked(Object item) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }
}
