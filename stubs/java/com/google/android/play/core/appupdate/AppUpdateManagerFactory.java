// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play in-app update
// library). There is no Play Store to ask, so the manager it creates answers that no update is
// available: availableVersionCode 0, updateAvailability UPDATE_NOT_AVAILABLE (1), installStatus
// UNKNOWN (0), no update type allowed; no install ever runs, so listeners are never called.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public class AppUpdateManagerFactory {

    /**
     * The context is ignored, while the library's manager reaches the Play Store through it.
     */
    public static AppUpdateManager create(Context context) {
        return new NoStoreUpdateManager();
    }

    private static class NoStoreUpdateManager implements AppUpdateManager {
        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            return new CompletedTask<AppUpdateInfo>(new NoUpdateInfo(), true);
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
        }

        @Override
        public void unregisterListener(InstallStateUpdatedListener listener) {
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                Activity activity, int requestCode) {
            // Without a store no update flow can be shown: false = the flow was not started.
            return false;
        }

        /**
         * Task here has no failure listener, so this failure cannot be seen; success listeners
         * added to this task never run.
         */
        @Override
        public Task<Void> completeUpdate() {
            // Nothing has been downloaded, so there is nothing to complete: the task fails.
            return new CompletedTask<Void>(null, false);
        }
    }

    private static class NoUpdateInfo extends AppUpdateInfo {
        @Override
        public int availableVersionCode() {
            return 0;
        }

        @Override
        public int installStatus() {
            return 0;
        }

        @Override
        public boolean isUpdateTypeAllowed(int appUpdateType) {
            return false;
        }

        @Override
        public int updateAvailability() {
            return 1;
        }
    }

    /** A task that has already ended; success listeners run on the main thread, as in the library. */
    private static class CompletedTask<T> extends Task<T> {
        private final T result;
        private final boolean successful;

        CompletedTask(T result, boolean successful) {
            this.result = result;
            this.successful = successful;
        }

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
            if (successful) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
            }
            return this;
        }
    }
}
