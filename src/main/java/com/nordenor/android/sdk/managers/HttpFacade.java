/*
 * Sends HTTP requests and returns each response body as a string, while keeping one cookie store
 * that every calling thread shares and saving it to an app-private file. The first execute call
 * loads the saved cookies. Each thread then gets its own client bound to that store. After every
 * request, whether it succeeded or threw, a single background thread drops expired cookies,
 * rewrites the file and rebuilds the CookieRegistry from the store, so the saves run one at a time
 * in the order they were queued.
 */
package com.nordenor.android.sdk.managers;

import android.content.Context;

import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.util.Util;
import com.nordenor.android.sdk.view.AbstractAdClientView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpFacade {

    /**
     * Set once the first load attempt finishes, even if the file was missing or unreadable, so
     * later calls never retry the load.
     */
    private static boolean initialized;

    /**
     * Read only when a thread's client is created, so a value set later applies only to threads
     * that have not yet made a request.
     */
    private static int defaultTimeoutMillis = 2500;

    /**
     * One worker thread, so the cookie save tasks queued by execute run strictly one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared by every per-thread client; the code that iterates it or rebuilds the registry from
     * it locks on it first.
     */
    private static final CookieStore cookieStore = new BasicCookieStore();

    /**
     * Merges a saved snapshot into the live store, then rebuilds the registry from the whole
     * store, keyed by domain with each cookie's string form. A null snapshot or a null cookie list
     * leaves both the store and the registry untouched.
     */
    private static void restoreCookies(CookieSnapshot snapshot) {
        if (snapshot != null) {
            List<CookieEntry> cookies = snapshot.getCookies();
            if (cookies != null) {
                synchronized (cookieStore) {
                    for (CookieEntry entry : cookies) {
                        cookieStore.addCookie(entry.toCookie());
                    }

                    // Cleared first so the registry mirrors exactly what the store now holds.
                    CookieRegistry.clear();
                    for (Cookie cookie : cookieStore.getCookies()) {
                        CookieRegistry.putCookie(cookie.getDomain(), cookie.toString());
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class so concurrent first requests read the file only once.
     */
    private static synchronized void ensureCookiesLoaded(Context context) {
        if (!initialized) {
            loadCookiesFromStorage(context);
            initialized = true;
        }
    }

    /**
     * Copies the store's cookies under its lock into a snapshot object that can be serialized.
     */
    private static CookieSnapshot snapshotCookies() {
        final CookieSnapshot snapshot = new CookieSnapshot();
        synchronized (cookieStore) {
            for (Cookie cookie : cookieStore.getCookies()) {
                snapshot.addCookie(cookie);
            }
        }
        return snapshot;
    }

    /**
     * Reads the snapshot that saveCookiesToStorage writes, using Java serialization. A missing
     * file is expected before the first save and is logged at debug level. Any other failure, such
     * as a corrupt file or an unexpected class, is logged as a warning, and the request goes ahead
     * without the saved cookies.
     */
    private static void loadCookiesFromStorage(Context context) {
        try {
            final FileInputStream stream = context.openFileInput("cookies.storage");
            try {
                final ObjectInputStream objectStream = new ObjectInputStream(stream);
                restoreCookies((CookieSnapshot) objectStream.readObject());
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            AdClientLog.d("AdClientSDK", "No cookies storage", e);
        } catch (Exception e) {
            AdClientLog.w("AdClientSDK", "Error loading cookies", e);
        }
    }

    private static void saveCookiesToStorage(Context context) {
        try {
            // MODE_PRIVATE replaces the previous file each time, so the file holds only the latest
            // snapshot.
            FileOutputStream stream = context.openFileOutput("cookies.storage", Context.MODE_PRIVATE);
            try {
                final ObjectOutputStream objectStream = new ObjectOutputStream(stream);
                try {
                    objectStream.writeObject(snapshotCookies());
                } finally {
                    objectStream.close();
                }
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            AdClientLog.w("AdClientSDK", "Error saving cookies", e);
        }
    }

    // One HTTP client per thread, all sharing the same cookie store
    private static class ClientHolder extends ThreadLocal<DefaultHttpClient> {
        /**
         * Applies the current default timeout to both connecting and reading, binds the shared
         * cookie store, and sets the user agent as read at creation time.
         */
        protected DefaultHttpClient createClient() {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, defaultTimeoutMillis);
            HttpConnectionParams.setSoTimeout(params, defaultTimeoutMillis);
            DefaultHttpClient client = new DefaultHttpClient(params);
            client.setCookieStore(cookieStore);
            client.getParams().setParameter("http.useragent", AbstractAdClientView.getUserAgent());
            return client;
        }

        /**
         * Runs on the first get() in each thread, so each thread builds its client only once.
         */
        @Override
        protected DefaultHttpClient initialValue() {
            return createClient();
        }
    }

    private static final ThreadLocal<DefaultHttpClient> clientHolder = new ClientHolder();

    /**
     * Blocks the calling thread until the body has been read. An I/O error or a failed request
     * reaches the caller only after the cookie save has been queued.
     */
    public static String execute(final Context context, HttpUriRequest request) throws IOException {
        ensureCookiesLoaded(context);
        try {
            return clientHolder.get().execute(request, new ResponseHandler<String>() {
                public String parseResponse(HttpResponse response) throws IOException {
                    // The handler closes the content stream itself once the body has been read
                    // into a string.
                    final InputStream stream = response.getEntity().getContent();
                    try {
                        return Util.inputStreamToString(stream);
                    } finally {
                        stream.close();
                    }
                }

                @Override
                public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                    return parseResponse(response);
                }
            });
        } finally {
            // Runs in finally, so cookies set by a response that later failed are still saved.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (cookieStore) {
                        // Expired cookies are dropped before saving, so they are neither written
                        // to the file nor copied into the registry.
                        cookieStore.clearExpired(new Date());
                        saveCookiesToStorage(context);

                        CookieRegistry.clear();
                        for (Cookie cookie : cookieStore.getCookies()) {
                            CookieRegistry.putCookie(cookie.getDomain(), cookie.toString());
                        }
                    }
                }
            });
        }
    }

    public static int getDefaultHttpTimeout() {
        return defaultTimeoutMillis;
    }

    public static void setDefaultHttpTimeout(int defaultHttpTimeout) {
        HttpFacade.defaultTimeoutMillis = defaultHttpTimeout;
    }
}
