/*
 * Provides an empty init() hook that does nothing.
 */
package base;

/**
 * Called before a shortcut is built; there is nothing to prepare.
 */
public class ShortcutSupport {

    public static void init() {
    }
}
