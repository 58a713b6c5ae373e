/*
 * Wraps each component of a registrar so that building its instance runs inside a named trace.
 * processRegistrar copies the registrar's components into a new list and replaces each one that
 * has a non-null name with a copy whose factory calls runTraced. runTraced pushes that name onto
 * ComponentTrace, runs the original factory and pops the name again. Components with a null name
 * go into the list unchanged.
 */
package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;

public class ComponentWrapper implements ComponentRegistrarProcessor {

    private static Object runTraced(String traceName, Component component, ComponentContainer container) {
        try {
            ComponentTrace.push(traceName);

            return component.getFactory().create(container);
        } finally {
            // Popping in finally keeps pushes and pops paired even when the factory throws, so a
            // failed creation leaves no stale name on the trace.
            ComponentTrace.pop();
        }
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        List<Component> components = new ArrayList<>();

        for (Component component : componentRegistrar.getComponents()) {
            String traceName = component.getName();
            if (traceName != null) {
                // The lambda captures original rather than component, because component is
                // reassigned and only effectively final locals may be captured.
                final Component original = component;
                component =
                        original.withFactory(container -> runTraced(traceName, original, container));
            }

            components.add(component);
        }

        return components;
    }
}
