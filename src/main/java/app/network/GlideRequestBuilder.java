package app.network;

import android.content.Context;

import com.bumptech.glide.l_2;
import com.bumptech.glide.m_2;

import p4.j_2;

import w4.o_2;

/**
 * Overrides chaining methods only to narrow their return type to GlideRequestBuilder. The casts
 * hold only while the superclass methods return this builder or a copy of the same class. Any
 * superclass chaining method not overridden here returns the base type, and chained calls lose
 * this type from that point on.
 */
public class GlideRequestBuilder extends l_2 {


    /**
     * Package-private, so only code in app.network can create it. GlideRequestManager.k is where
     * that happens.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, m_2 requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder m0(f5.e_2 requestListener) {
        return (GlideRequestBuilder) super.m0(requestListener);
    }

    @Override
    public GlideRequestBuilder a(f5.a_2 arg) {
        return (GlideRequestBuilder) super.a(arg);
    }

    @Override
    public GlideRequestBuilder clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    public GlideRequestBuilder e(Class arg) {
        return (GlideRequestBuilder) super.e(arg);
    }

    @Override
    public GlideRequestBuilder f(j_2 arg) {
        return (GlideRequestBuilder) super.f(arg);
    }

    @Override
    public GlideRequestBuilder g(o_2 arg) {
        return (GlideRequestBuilder) super.g(arg);
    }

    @Override
    public GlideRequestBuilder j(int arg) {
        return (GlideRequestBuilder) super.j(arg);
    }

    @Override
    public GlideRequestBuilder z0(Object model) {
        return (GlideRequestBuilder) super.z0(model);
    }

    @Override
    public GlideRequestBuilder A0(String string) {
        return (GlideRequestBuilder) super.A0(string);
    }

    @Override
    public GlideRequestBuilder R() {
        return (GlideRequestBuilder) super.R();
    }

    @Override
    public GlideRequestBuilder S() {
        return (GlideRequestBuilder) super.S();
    }

    @Override
    public GlideRequestBuilder T() {
        return (GlideRequestBuilder) super.T();
    }

    @Override
    public GlideRequestBuilder U() {
        return (GlideRequestBuilder) super.U();
    }

    @Override
    public GlideRequestBuilder X(int width, int height) {
        return (GlideRequestBuilder) super.X(width, height);
    }

    @Override
    public GlideRequestBuilder Y(int v) {
        return (GlideRequestBuilder) super.Y(v);
    }

    @Override
    public GlideRequestBuilder Z(com.bumptech.glide.h_2 v) {
        return (GlideRequestBuilder) super.Z(v);
    }

    @Override
    public GlideRequestBuilder d0(n4.g_2 v, Object v2) {
        return (GlideRequestBuilder) super.d0(v, v2);
    }

    @Override
    public GlideRequestBuilder e0(n4.f_2 value) {
        return (GlideRequestBuilder) super.e0(value);
    }

    @Override
    public GlideRequestBuilder f0(float sizeMultiplier) {
        return (GlideRequestBuilder) super.f0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder g0(boolean value) {
        return (GlideRequestBuilder) super.g0(value);
    }

    @Override
    public GlideRequestBuilder i0(n4.l_2 v) {
        return (GlideRequestBuilder) super.i0(v);
    }

    @Override
    public GlideRequestBuilder l0(boolean b) {
        return (GlideRequestBuilder) super.l0(b);
    }
}
