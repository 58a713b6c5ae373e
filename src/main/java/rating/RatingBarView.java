/*
 * Draws five stars in equal slots and turns a finished tap into a rating. onDraw fills the slots
 * to the left of the rating through the overridable drawStar. onTouchEvent maps the x of the up
 * event to a star count, then calls onRatingPicked, redraws and notifies the listener.
 */
package rating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvotor.fmradio.radiotuner.radiostation.amradio.R;

/**
 * A row of five stars. A touch picks a whole-star rating from 1 to 5 and reports it to the
 * OnRatingChangeListener.
 */
public class RatingBarView extends View {

    public interface OnRatingChangeListener {
        void onRatingChanged(RatingBarView bar, float rating, boolean fromUser);
    }

    protected static final int NUM_STARS = 5;

    private final Drawable emptyStar;
    private final Drawable filledStar;
    private final int starSize;
    protected float rating;
    private OnRatingChangeListener ratingChangeListener;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyStar = ContextCompat.getDrawable(context, R.drawable.star);
        filledStar = ContextCompat.getDrawable(context, R.drawable.star1);
        // 40 dp in pixels; this sets only the preferred size, because onDraw sizes the stars from
        // the actual view bounds.
        starSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        ratingChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(starSize * NUM_STARS, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star gets a fifth of the width and is drawn as a square of the smaller of slot
        // width and height, centred in its slot. Example: a 500×60 px view gives slots of 100,
        // stars of 60 and lefts of 20, 120, 220 and so on; with rating 3, stars 0 to 2 are filled.
        int width = getWidth() / NUM_STARS;
        int size = Math.min(width, getHeight());
        for (int i = 0; i < NUM_STARS; i++) {
            boolean filled = i < rating;
            Drawable star = filled ? filledStar : emptyStar;
            int left = i * width + (width - size) / 2;
            star.setBounds(left, 0, left + size, size);
            drawStar(canvas, star, i, filled);
        }
    }

    /** Draws one star inside its bounds; subclasses may transform the canvas around it. */
    protected void drawStar(Canvas canvas, Drawable star, int index, boolean filled) {
        star.draw(canvas);
    }

    /** Called after the user has picked a new rating, before the listener hears of it. */
    protected void onRatingPicked(float oldRating) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The slot index is rounded up. On a 500 px view, x = 230 gives ceil(2.3) = 3. x = 0
            // gives 0 and an x past the edge gives more than 5, and the clamp turns those into 1
            // and 5.
            int stars = (int) Math.ceil(event.getX() / ((float) getWidth() / NUM_STARS));
            stars = Math.max(1, Math.min(NUM_STARS, stars));
            // Tapping the current rating changes nothing and fires no listener.
            if (stars != rating) {
                float oldRating = rating;
                rating = stars;
                onRatingPicked(oldRating);
                invalidate();
                if (ratingChangeListener != null) {
                    ratingChangeListener.onRatingChanged(this, rating, true);
                }
            }
            performClick();
        }
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming here, so ACTION_UP arrives.
        return true;
    }
}
