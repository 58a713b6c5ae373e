// Stand-in for com.google.android.play.core.install.model.InstallStatus (Play in-app update
// library): the install statuses the app checks.
package com.google.android.play.core.install.model;

/**
 * Has only two constants; the library's also names UNKNOWN (0), PENDING, DOWNLOADING, INSTALLING,
 * FAILED and CANCELED.
 */
public @interface InstallStatus {
    int INSTALLED = 4;
    int DOWNLOADED = 11;
}
