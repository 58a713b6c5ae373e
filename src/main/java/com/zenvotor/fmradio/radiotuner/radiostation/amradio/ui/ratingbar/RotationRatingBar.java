/*
 * Spins newly filled stars once each time a rating is picked. onRatingPicked stores the old rating
 * and animates an angle from 0 to 360 over 300 ms, redrawing on each frame. drawStar then rotates
 * the qualifying stars by that angle.
 */
package com.zenvotor.fmradio.radiotuner.radiostation.amradio.ui.ratingbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import rating.RatingBarView;

/**
 * The 5-star bar of the rating dialog: the stars that a new rating fills turn once around their
 * centres.
 */
public class RotationRatingBar extends RatingBarView {

    private float turnedFrom;
    private float angle;

    public RotationRatingBar(Context context) {
        super(context);
    }

    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRatingPicked(float oldRating) {
        turnedFrom = oldRating;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void drawStar(Canvas canvas, Drawable star, int index, boolean filled) {
        // These stars are drawn plainly: empty stars, stars at an index below the old rating, and
        // every frame whose angle is a multiple of 360, which covers the time before the first
        // pick and after the animation ends. Example: going from 2 to 4 turns stars 2 and 3, while
        // going from 4 to 2 turns none.
        if (!filled || index < turnedFrom || angle % 360f == 0f) {
            super.drawStar(canvas, star, index, filled);
            return;
        }
        Rect bounds = star.getBounds();
        canvas.save();
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        super.drawStar(canvas, star, index, filled);
        canvas.restore();
    }
}
