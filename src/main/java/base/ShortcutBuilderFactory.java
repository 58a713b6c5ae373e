/*
 * Wraps the platform ShortcutInfo.Builder constructor for a given shortcut id.
 */
package base;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Creates the builder for a launcher shortcut (API 25+).
 */
public class ShortcutBuilderFactory {

    public static ShortcutInfo.Builder create(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
