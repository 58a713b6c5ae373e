package app.components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import q9.c_2;
import q9.e_2;
import q9.j_2;

public class ComponentWrapper implements j_2 {

    private static Object runTraced(String traceName, c_2 component, e_2 container) {
        try {
            ComponentTrace.push(traceName);

            return component.h().a(container);
        } finally {
            // The pop runs in finally, so push and pop stay balanced even when the wrapped call
            // throws.
            ComponentTrace.pop();
        }
    }

    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List<c_2> components = new ArrayList<>();

        for (c_2 component : componentRegistrar.getComponents()) {
            String traceName = component.i();
            // Components with no trace name are added unchanged.
            if (traceName != null) {
                // This final copy is needed because component is reassigned below. The lambda must
                // call the unwrapped original, not itself.
                final c_2 original = component;
                component =
                        original.t(container -> runTraced(traceName, original, container));
            }

            components.add(component);
        }

        return components;
    }
}
