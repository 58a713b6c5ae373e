package di;

import source.ValueSource;

/**
 * A binding's factory: gives the bound value on each call.
 */
public interface BindingFactory<T> extends ValueSource<T> {
}
