/*
 * Creates a new LocationProvider on every call; the provider's constructor is package-private, so
 * callers outside the package start here.
 */
package location;

import android.content.Context;

/**
 * Entry point to the app's location access (RecommendedFragment asks it for a provider).
 */
public class LocationServices {

    public static LocationProvider getLocationProvider(Context context) {
        return new LocationProvider(context);
    }
}
