// Stand-in for Huawei HMF tasks (the HMS task library, not available here): a task that is
// already complete, with a result or an exception; a listener added to it is called at once.
package com.huawei.hmf.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> fromResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> fromException(Exception exception) {
        return new Task<T>(null, exception);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null) {
            // The listener runs right away on the calling thread, before addOnSuccessListener
            // returns; the HMS task library instead delivers listeners later through a main-thread
            // executor.
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
