package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads media files into the app's cache.
 */
public class MediaFileDownloader {

    /**
     * Saves the file at url into the app's cache in the background, then gives its path (or the
     * failure) to the listener on the main thread. timeoutMs bounds the connect and each read.
     */
    public static void download(final Context context, final String url,
                                final RequestListener<String> listener, final long timeoutMs) {
        ThreadPool.executeInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = save(context, url, (int) timeoutMs);
                    ThreadPool.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFinished(path);
                        }
                    });
                } catch (final Exception e) {
                    ThreadPool.executeInMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(new NorneRaException("Media file download failed: " + url, e));
                        }
                    });
                }
            }
        });
    }

    private static String save(Context context, String url, int timeoutMs) throws Exception {
        byte[] data = BitmapRequestFactory.download(url, timeoutMs);
        File file = new File(context.getCacheDir(), "media_" + Integer.toHexString(url.hashCode()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }
}
