// Stand-in for com.google.android.play.core.install.InstallStateUpdatedListener (Play in-app
// update library).
package com.google.android.play.core.install;

/**
 * Extends nothing here, unlike the library's interface, which extends
 * StateUpdatedListener<InstallState>.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
