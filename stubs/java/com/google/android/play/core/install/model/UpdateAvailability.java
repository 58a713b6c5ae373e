// Stand-in for com.google.android.play.core.install.model.UpdateAvailability (Play in-app update
// library): the availability the app checks.
package com.google.android.play.core.install.model;

/**
 * Has only UPDATE_AVAILABLE; the library also names UNKNOWN (0), UPDATE_NOT_AVAILABLE (1) and
 * DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS (3).
 */
public @interface UpdateAvailability {
    int UPDATE_AVAILABLE = 2;
}
