package adapters;

import android.app.Activity;
import android.content.Context;

import models.CountryModel;

import java.util.List;

/**
 * Grid of countries (item_recycler_country rows: flag, name, station count), filtered on the
 * country name.
 */
public class CountryAdapter extends NamedItemAdapter {

    private OnItemClickListener listener;

    public CountryAdapter(Context context, List items, boolean showAll, Activity activity) {
        super(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateCountries(List countries) {
        replaceAll(countries);
    }

    @Override
    String nameOf(Object item) {
        return item instanceof CountryModel ? ((CountryModel) item).getName() : null;
    }

    @Override
    String countOf(Object item) {
        return ((CountryModel) item).getTotalRadioStations();
    }

    @Override
    String imageOf(Object item) {
        return ((CountryModel) item).getImage();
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
