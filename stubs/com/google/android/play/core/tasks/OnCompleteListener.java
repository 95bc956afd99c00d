// Stand-in for Play Core's tasks.OnCompleteListener: a stand-in for the callback run when a
// Task completes.
package com.google.android.play.core.tasks;

/** Called on the main thread once the task has completed. */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
