/*
 * Wraps a unit of work so that any Exception thrown by doWork goes to an optional ErrorCallback
 * instead of escaping run.
 */
package android;

import androidx.annotation.Nullable;

/** Runs {@link #doWork()} and hands any exception to the callback, if one is set. */
public abstract class CallbackRunnable implements Runnable {

    @Nullable
    public final ErrorCallback callback;

    public CallbackRunnable() {
        this.callback = null;
    }

    public CallbackRunnable(@Nullable ErrorCallback callback) {
        this.callback = callback;
    }

    public abstract void doWork();

    @Nullable
    public final ErrorCallback getCallback() {
        return this.callback;
    }

    /**
     * With no callback set, the exception is dropped silently.
     */
    public final void reportError(Exception e) {
        if(this.callback != null) {
            this.callback.onError(e);
        }

    }

    @Override
    public final void run() {
        // Only Exception is caught; Errors still propagate out of run.
        try {
            this.doWork();
        }
        catch(Exception e) {
            this.reportError(e);
        }

    }
}
