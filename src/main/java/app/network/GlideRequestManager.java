package app.network;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import com.bumptech.glide.RequestManager;

public class GlideRequestManager extends RequestManager {


    public GlideRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // Options are always applied as GlideOptions.
        if (!(options instanceof GlideOptions)) {
            // Options that are not already GlideOptions are copied into a new GlideOptions, so the
            // superclass only ever receives this type.
            options = new GlideOptions().apply(options);
        }
        super.setRequestOptions(options);
    }

    @Override
    public GlideRequestBuilder as(Class resourceClass) {
        // Creating the builder here keeps every builder from this manager a GlideRequestBuilder.
        // The casts in asBitmap(), asDrawable() and load() rely on that.
        return new GlideRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder asDrawable() {
        return (GlideRequestBuilder) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder load(String string) {
        return (GlideRequestBuilder) super.load(string);
    }
}
