// Stand-in for Play Core's tasks.Task: a stand-in for an already-completed operation that holds
// either a result or an exception and calls its listeners on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A completed operation: successful when it holds no exception. */
public class Task<T> {

    private final T result;
    private final Exception exception;

    /** A completed task: failed if exception is non-null, else successful with result. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Posts listener.onComplete(this) to the main looper; returns this task. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result, or null for a failed task. */
    public T getResult() {
        return result;
    }

    /** The failure, or null for a successful task. */
    public Exception getException() {
        return exception;
    }
}
