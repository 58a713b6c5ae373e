package app.network;

import android.content.Context;

import c5.l_2;
import c5.s_2;

import com.bumptech.glide.m_2;

public class GlideRequestManager extends m_2 {


    public GlideRequestManager(com.bumptech.glide.c_2 glide, l_2 lifecycle, s_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void w(f5.f_2 options) {
        // Options are always applied as GlideOptions.
        if (!(options instanceof GlideOptions)) {
            // Options that are not already GlideOptions are copied into a new GlideOptions, so the
            // superclass only ever receives this type.
            options = new GlideOptions().a(options);
        }
        super.w(options);
    }

    @Override
    public GlideRequestBuilder k(Class arg) {
        // Creating the builder here keeps every builder from this manager a GlideRequestBuilder.
        // The casts in l(), m() and r() rely on that.
        return new GlideRequestBuilder(b, this, arg, c);
    }

    @Override
    public GlideRequestBuilder l() {
        return (GlideRequestBuilder) super.l();
    }

    @Override
    public GlideRequestBuilder m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public GlideRequestBuilder r(String string) {
        return (GlideRequestBuilder) super.r(string);
    }
}
