package com.nornera.android.core.util;

/**
 * A task that does nothing once invalidated, for cancelling one already handed to a thread.
 */
public abstract class InvalidatableRunnable implements Runnable {

    private volatile boolean mInvalidated;

    public void invalidate() {
        mInvalidated = true;
    }

    @Override
    public final void run() {
        if (!mInvalidated) {
            invalidatableRun();
        }
    }

    public abstract void invalidatableRun();
}
