/*
 * Turns touch events on a view into swipe callbacks. onTouch feeds each event to a
 * GestureDetector. Its listener classifies each fling by its dominant axis and calls one of the
 * four onSwipe methods, which do nothing unless a subclass overrides them. Double taps, single
 * taps and long presses go to private handlers that do nothing.
 */
package app.network;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
 private GestureDetector gestureDetector;

 public SwipeTouchListener(Context context) {
  this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
 }

 @Override
 public boolean onTouch(View v, MotionEvent event) {
  return this.gestureDetector.onTouchEvent(event);
 }

 public void onSwipeRight() {
 }

 public void onSwipeLeft() {
 }

 public void onSwipeUp() {
 }

 public void onSwipeDown() {
 }

 private void handleDoubleTap() {
 }

 private void handleSingleTap() {
 }

 private void handleLongPress() {
 }

 private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

  @Override
  public boolean onDown(MotionEvent e) {
   // Returning true claims the gesture from its down event; otherwise the detector would not
   // receive the rest of it and no fling would be reported.
   return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
   SwipeTouchListener.this.handleDoubleTap();
   return super.onDoubleTap(e);
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
   SwipeTouchListener.this.handleSingleTap();
   return super.onSingleTapUp(e);
  }

  @Override
  public void onLongPress(MotionEvent e) {
   SwipeTouchListener.this.handleLongPress();
   super.onLongPress(e);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
   try {
    float diffY = e2.getY() - e1.getY();
    float diffX = e2.getX() - e1.getX();
    // Example: a move of 150 px right and 40 px down at 500 px/s horizontally counts as
    // horizontal, passes both 100 thresholds and calls onSwipeRight. A 60 px move calls nothing.
    if (Math.abs(diffX) > Math.abs(diffY)) {
     if (Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
      if (diffX > 0.0f) {
       SwipeTouchListener.this.onSwipeRight();
      } else {
       SwipeTouchListener.this.onSwipeLeft();
      }
     }
    } else if (Math.abs(diffY) > 100.0f && Math.abs(velocityY) > 100.0f) {
     if (diffY > 0.0f) {
      SwipeTouchListener.this.onSwipeDown();
     } else {
      SwipeTouchListener.this.onSwipeUp();
     }
    }
   } catch (Exception e) {
    e.printStackTrace();
   }
   // The fling is reported as unhandled even when a swipe callback ran.
   return false;
  }
 }
}
