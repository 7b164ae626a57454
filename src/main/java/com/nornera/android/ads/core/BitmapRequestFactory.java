package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Image downloads: each request fetches one url in the background and decodes it. */
public final class BitmapRequestFactory {

    private static final int TIMEOUT_MS = 15000;

    private BitmapRequestFactory() {
    }

    /**
     * Starts the download of the image at url. The decoded bitmap, halved as often as needed to fit
     * maxWidth by maxHeight, or the error, goes to the listener on the background thread, unless
     * the request was cancelled first.
     *
     * @param tag    names the image in error messages
     * @param target the view that will show the image
     */
    public static Request createRequest(Context context, final String url,
                                        final RequestListener<Bitmap> listener, final Object tag,
                                        ImageView target, final int maxWidth, final int maxHeight) {
        return new Request() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                NorneRaException error = null;
                try {
                    bitmap = decode(download(url, TIMEOUT_MS), maxWidth, maxHeight);
                    if (bitmap == null)
                        error = new NorneRaException("Not an image: " + tag, null);
                } catch (IOException e) {
                    error = new NorneRaException("Cannot download image: " + tag, e);
                } catch (Throwable t) {
                    error = new NorneRaUnhandledException("Cannot load image: " + tag, t);
                }
                if (isCancelled())
                    return;
                if (error != null)
                    listener.onRequestFailed(error);
                else
                    listener.onRequestFinished(bitmap);
            }
        }.start();
    }

    /** Fetches the body at url; anything but 200 is an IOException. Shared by this package. */
    static byte[] download(String url, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inSampleSize = 1;
        while (options.inSampleSize < width + height
                && ((width + options.inSampleSize - 1) / options.inSampleSize > maxWidth
                || (height + options.inSampleSize - 1) / options.inSampleSize > maxHeight))
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
