package alarm;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A row of seven weekday cells, Sunday first, shown in the RecyclerView at attachId. A tap toggles a
 * day and reports it to the listener. With multi-select off, at most maxSelected and at least
 * minSelected days stay selected.
 */
public class WeekdayBar {

    public interface WeekdayListener {
        void onWeekdaysChanged(int attachId, ArrayList items);

        void onDayChanged(int attachId, StationItem item);
    }

    private final Activity activity;
    private final int attachId;
    private final ArrayList<StationItem> weekdays = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridAdapter adapter;
    private WeekdayListener listener;
    private boolean active = true;
    private int minSelected;
    private int maxSelected = 7;
    private boolean multiSelect;
    private int borderColor;
    private int selectedBackground;
    private int selectedTextColor;
    private int normalBackground;
    private int normalTextColor;

    public WeekdayBar(Activity activity, @IdRes int attachId) {
        this.activity = activity;
        this.attachId = attachId;
        borderColor = color(R.color.bordercolor);
        selectedBackground = color(R.color.colorAccent);
        selectedTextColor = color(android.R.color.white);
        normalBackground = color(android.R.color.transparent);
        normalTextColor = color(android.R.color.black);
    }

    private int color(@ColorRes int res) {
        return ContextCompat.getColor(activity, res);
    }

    public WeekdayBar setMinSelected(int minSelected) {
        this.minSelected = minSelected;
        return this;
    }

    public WeekdayBar setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
        return this;
    }

    public WeekdayBar setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public WeekdayBar setBorderColor(@ColorRes int res) {
        borderColor = color(res);
        return this;
    }

    public WeekdayBar setSelectedTextColor(@ColorRes int res) {
        selectedTextColor = color(res);
        return this;
    }

    public WeekdayBar setNormalBackground(@ColorRes int res) {
        normalBackground = color(res);
        return this;
    }

    public WeekdayBar setNormalTextColor(@ColorRes int res) {
        normalTextColor = color(res);
        return this;
    }

    /**
     * Builds the cells and shows them; call it last.
     */
    public WeekdayBar setListener(WeekdayListener listener) {
        this.listener = listener;
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        weekdays.clear();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            StationItem item = new StationItem.Builder().setId(day - Calendar.SUNDAY).setSortOrder(day)
                    .setName(names[day]).setCount(3).setDuration(1).build();
            weekdays.add(item.setIcon(icon(item)));
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int size = Math.round(36 * density);
        adapter = new GridAdapter(R.layout.item_weekday, R.id.weekday_cell_image, weekdays, true,
                size, size, Math.round(2 * density), Gravity.CENTER, Math.round(2 * density)) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final GridAdapter.ViewHolder holder = buildViewHolder(parent, viewType);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(holder.getLayoutPosition());
                    }
                });
                return holder;
            }
        };
        recyclerView = (RecyclerView) activity.findViewById(attachId);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        return this;
    }

    private void onDayClicked(int position) {
        if (!active || position == RecyclerView.NO_POSITION) {
            return;
        }
        StationItem item = weekdays.get(position);
        int selected = selectedCount();
        if (!multiSelect) {
            if (item.isFavorite() && selected <= minSelected) {
                return;
            }
            if (!item.isFavorite() && selected >= maxSelected) {
                for (StationItem other : weekdays) {
                    other.setFavorite(false).setIcon(icon(other));
                }
            }
        }
        item.toggleFavorite().setIcon(icon(item));
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onDayChanged(attachId, item);
            listener.onWeekdaysChanged(attachId, weekdays);
        }
    }

    private int selectedCount() {
        int count = 0;
        for (StationItem item : weekdays) {
            if (item.isFavorite()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Enables taps on the days and shows the bar, or disables and hides it.
     */
    public void setActive(boolean active) {
        this.active = active;
        recyclerView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects every day, or clears them all, without calling the listener.
     */
    public void setRepeatEnabled(boolean enabled) {
        for (StationItem item : weekdays) {
            item.setFavorite(enabled).setIcon(icon(item));
        }
        adapter.notifyDataSetChanged();
    }

    public ArrayList getWeekdays() {
        return weekdays;
    }

    private Drawable icon(StationItem item) {
        String name = item.getName();
        String letters = name.length() > item.getCount() ? name.substring(0, item.getCount()) : name;
        return item.isFavorite()
                ? new LetterDrawable(letters, selectedBackground, selectedTextColor, borderColor)
                : new LetterDrawable(letters, normalBackground, normalTextColor, borderColor);
    }

    /**
     * The day's letters in a bordered circle.
     */
    private static class LetterDrawable extends Drawable {
        private final String text;
        private final int background;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int textColor;
        private final int border;

        LetterDrawable(String text, int background, int textColor, int border) {
            this.text = text;
            this.background = background;
            this.textColor = textColor;
            this.border = border;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            float stroke = Math.max(1f, radius / 12f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(background);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - stroke, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(border);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - stroke, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius * 0.7f);
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
