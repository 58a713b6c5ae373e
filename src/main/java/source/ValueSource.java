package source;

/**
 * Gives a value on each call.
 */
public interface ValueSource<T> {
    T get();
}
