// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks): the asynchronous result
// that the Play in-app update stand-in hands out. Only the member the app calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** Adds a listener called on the main thread once the task has completed successfully. */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
