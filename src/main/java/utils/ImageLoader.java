/*
 * A lazily created single ImageLoader sends every call down one of two Glide pipelines. The view
 * variants (load, loadImage, display) all run the three-argument load, so the request follows that
 * view's lifecycle. The callback variants run the two-argument load, which decodes a Bitmap
 * against the application and reports through ImageLoadCallback.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenvotor.fmradio.radiotuner.radiostation.amradio.app.AppApplication;

import callback.ImageLoadCallback;

/**
 * Loads station logos with Glide, either into a view (the placeholder shows while loading and when
 * the load fails) or as a bitmap handed to a callback.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Synchronized so that two threads calling this first at the same moment still share one
     * instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(String url, int placeholderRes, ImageView imageView) {
        Glide.with(imageView).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public void loadImage(String url, int placeholderRes, ImageView imageView) {
        load(url, placeholderRes, imageView);
    }

    public void display(String url, int placeholderRes, ImageView imageView) {
        load(url, placeholderRes, imageView);
    }

    public void load(String url, final ImageLoadCallback callback) {
        // Glide ties a request made with the application context to the application's lifecycle,
        // so an activity or fragment going away does not cancel this load.
        Glide.with(AppApplication.getInstance()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                callback.onLoaded(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onFailed(errorDrawable);
            }

            // Nothing is reported when Glide clears the target, so a callback only ever hears
            // onLoaded or onFailed.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public void loadImage(String url, ImageLoadCallback callback) {
        load(url, callback);
    }
}
