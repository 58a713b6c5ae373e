// Stand-in for com.google.android.play.core.install.InstallState (Play in-app update library):
// the state of an update install reported to InstallStateUpdatedListener.
package com.google.android.play.core.install;

/**
 * Reports only the status; the library's InstallState also gives bytesDownloaded,
 * totalBytesToDownload and installErrorCode.
 */
public abstract class InstallState {

    /** The install status (InstallStatus: 4 INSTALLED, 11 DOWNLOADED, ...). */
    public abstract int installStatus();
}
