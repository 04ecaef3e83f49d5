// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), which is not served here: an
// already finished operation, shared by the Remote Config and Google sign-in stand-ins (made by Tasks).
// Listeners are called on the main thread after the caller returns, and not for a destroyed activity.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; the failure is thrown as exceptionType when it is one, else wrapped. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) return result;
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        // Other failures come wrapped in IllegalStateException, not the library's
        // RuntimeExecutionException.
        throw new IllegalStateException(exception);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
        return this;
    }
}
