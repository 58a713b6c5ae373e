package app.network;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Helper class để quản lý theme của app
 */
public abstract class ThemeHelper {



    /**
     * Apply theme based on mode
     * @param mode Theme mode: "dark" turns night mode on, any other value turns it off
     */
    public static void applyTheme(String mode) {
        int nightMode;

        // A null mode throws NullPointerException. The match is exact and case-sensitive, so
        // "Dark" turns night mode off.
        switch (mode) {
            case "dark":
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                break;
                default: nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        }

        // AppCompat recreates started activities when the default mode changes.
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }
}
