package app.components;

import android.os.Trace;

/**
 * Named sections of the system trace around component creation.
 */
public final class ComponentTrace {
    private ComponentTrace() {
    }

    public static void push(String name) {
        Trace.beginSection(name);
    }

    public static void pop() {
        Trace.endSection();
    }
}
