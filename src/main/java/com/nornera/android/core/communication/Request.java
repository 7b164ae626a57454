package com.nornera.android.core.communication;

import com.nornera.android.core.util.ThreadPool;

import java.util.concurrent.Future;

/**
 * Work that runs once in the background. After cancel() it does not start, a running one is
 * interrupted, and isCancelled() tells run() to drop its result.
 */
public abstract class Request implements Runnable {

    private volatile boolean cancelled;

    private Future<?> future;

    public synchronized Request start() {
        if (!cancelled)
            future = ThreadPool.executeInBackground(this);
        return this;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (future != null)
            future.cancel(true);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
