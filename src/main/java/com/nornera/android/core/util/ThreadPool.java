package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** Runs the SDK's work on the main thread or on a pool of background threads. */
public final class ThreadPool {

    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NorneRa-background");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPool() {
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void executeInMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs on the main thread after the delay. */
    public static void executeInMainAt(Runnable runnable, long delay, TimeUnit unit) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, unit.toMillis(delay));
    }

    public static Future<?> executeInBackground(Runnable runnable) {
        return BACKGROUND.submit(runnable);
    }
}
