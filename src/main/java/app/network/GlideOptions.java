package app.network;

import n4.l_2;

import p4.j_2;

import w4.o_2;

/**
 * Every method is overridden only to narrow its return type to GlideOptions, so chained calls keep
 * this type. Each cast holds only while the superclass method returns this object or a copy of the
 * same class. A new chaining method added to the superclass without an override here returns the
 * base type, and chains lose this type from that call on.
 */
public final class GlideOptions extends f5.f_2 {

    @Override
    public GlideOptions X(int width, int height) {
        return (GlideOptions) super.X(width, height);
    }

    @Override
    public GlideOptions Y(int v) {
        return (GlideOptions) super.Y(v);
    }

    @Override
    public GlideOptions Z(com.bumptech.glide.h_2 v) {
        return (GlideOptions) super.Z(v);
    }

    @Override
    public GlideOptions d0(n4.g_2 v, Object v2) {
        return (GlideOptions) super.d0(v, v2);
    }

    @Override
    public GlideOptions e0(n4.f_2 value) {
        return (GlideOptions) super.e0(value);
    }

    @Override
    public GlideOptions f0(float sizeMultiplier) {
        return (GlideOptions) super.f0(sizeMultiplier);
    }

    @Override
    public GlideOptions g0(boolean value) {
        return (GlideOptions) super.g0(value);
    }

    @Override
    public GlideOptions i0(l_2 v) {
        return (GlideOptions) super.i0(v);
    }

    @Override
    public GlideOptions l0(boolean b) {
        return (GlideOptions) super.l0(b);
    }

    @Override
    public GlideOptions a(f5.a_2 arg) {
        return (GlideOptions) super.a(arg);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    /**
     * Gives callers a copy typed as GlideOptions without a cast.
     */
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions e(Class arg) {
        return (GlideOptions) super.e(arg);
    }

    @Override
    public GlideOptions f(j_2 arg) {
        return (GlideOptions) super.f(arg);
    }

    @Override
    public GlideOptions g(o_2 arg) {
        return (GlideOptions) super.g(arg);
    }

    @Override
    public GlideOptions j(int arg) {
        return (GlideOptions) super.j(arg);
    }

    @Override
    public GlideOptions R() {
        return (GlideOptions) super.R();
    }

    @Override
    public GlideOptions S() {
        return (GlideOptions) super.S();
    }

    @Override
    public GlideOptions T() {
        return (GlideOptions) super.T();
    }

    @Override
    public GlideOptions U() {
        return (GlideOptions) super.U();
    }
}
