/*
 * Picks the freshest last-known fix. getLastLocation walks LocationManager's enabled providers,
 * keeps the location with the largest time and wraps it in a LocationResult. addOnSuccessListener
 * delivers that location, which may be null, on the given activity's UI thread.
 */
package location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, read from LocationManager over its enabled providers.
 */
public class LocationProvider {

    private final LocationManager locationManager;

    /**
     * Package-private, so instances come from LocationServices; the manager is looked up on the
     * application context.
     */
    LocationProvider(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the enabled providers' last known locations; the result is null when none is
     * known or location permission is missing.
     */
    public LocationResult getLastLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Ties keep the earlier provider's fix, because only a strictly newer time
                // replaces best.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        return new LocationResult(best);
    }

    public interface OnSuccessListener {
        void onSuccess(Object location);
    }

    /**
     * Hands the location to a listener on the activity's main thread.
     */
    public static class LocationResult {
        private final Location location;

        LocationResult(Location location) {
            this.location = location;
        }

        public LocationResult addOnSuccessListener(Activity activity, OnSuccessListener listener) {
            // runOnUiThread runs the listener at once when already on the UI thread and otherwise
            // posts it. The result returns itself so that calls can be chained.
            activity.runOnUiThread(() -> listener.onSuccess(location));
            return this;
        }
    }
}
