// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play in-app update library):
// what the store said about an update of this app.
package com.google.android.play.core.appupdate;

/**
 * Has only four of the library's members; clientVersionStalenessDays and packageName, for example,
 * are absent.
 */
public abstract class AppUpdateInfo {

    /** Version code of the update offered by the store; 0 when there is none. */
    public abstract int availableVersionCode();

    /** Status of an update install in progress (InstallStatus; 0 UNKNOWN). */
    public abstract int installStatus();

    /** Whether the flow of the given AppUpdateType (0 FLEXIBLE, 1 IMMEDIATE) may be started. */
    public abstract boolean isUpdateTypeAllowed(int appUpdateType);

    /** UpdateAvailability: 1 UPDATE_NOT_AVAILABLE, 2 UPDATE_AVAILABLE. */
    public abstract int updateAvailability();
}
