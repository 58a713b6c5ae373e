/*
 * Declares the success and failure results of a bitmap load.
 */
package callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Result of ImageLoader loading an image as a bitmap.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bitmap);

    void onFailed(Drawable errorDrawable);
}
