/*
 * Tests the image loader against a loopback server whose paths name the PNG size to return. It
 * covers cache hits, scaling, pending duplicates, placeholder and error images, and URL checks.
 * into() returns true when it starts a download, and false when it serves the bitmap from the
 * memory cache or a download for the same URL is already pending in that view. Calls listeners log
 * each outcome to a string, await polls them, and the memory cache is cleared before every test so
 * cache hits come only from downloads made within the same test.
 */
package com.nornera.android.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageViewDownloadManagerTest {

    static String base;

    /** Loopback server: /WxH answers a PNG of that size, anything else 404. */
    @BeforeClass
    public static void serve() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/40x30" splits into "40" and "30". A path such as "/missing" gives a single part,
            // so the body stays empty and the answer is a 404.
            String[] size = exchange.getRequestURI().getPath().substring(1).split("x");
            byte[] body = new byte[0];
            if (size.length == 2) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                        BufferedImage.TYPE_INT_RGB), "png", png);
                body = png.toByteArray();
            }
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static class Calls implements RequestListener<Void> {
        /**
         * The log records outcomes in the order they occur, so the tests can compare several
         * listeners at once.
         */
        String name, log = "";

        Calls(String name) {
            this.name = name;
        }

        public void onRequestFinished(Void result) {
            log += "finished ";
            System.out.println(name + ": finished");
        }

        public void onRequestFailed(NorneRaException e) {
            log += "failed ";
            System.out.println(name + ": failed, " + NorneRaException.getFormattedMessage(e));
        }
    }

    static ImageView view() {
        return new ImageView(RuntimeEnvironment.getApplication());
    }

    static ImageRequest with() {
        return ImageViewDownloadManager.with(RuntimeEnvironment.getApplication());
    }

    @Before
    public void clearCache() {
        ImageViewDownloadManager.clearMemoryCache();
    }

    /** Idles the main looper until each listener has heard something, 5 s at most. */
    static void await(Calls... calls) throws InterruptedException {
        // Waits at most about 5 s and returns even if not every listener was heard from. The
        // assertions that follow catch a timeout.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = true;
            for (Calls c : calls)
                done &= !c.log.isEmpty();
            if (done)
                return;
            Thread.sleep(10);
        }
    }

    static String size(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The start: two urls into two views, the first again from the cache, one that fails. */
    @Test
    public void loadsServedImagesIntoViews() throws Exception {
        ImageView first = view(), second = view(), again = view(), failing = view();
        Calls c1 = new Calls("first"), c2 = new Calls("second"), c3 = new Calls("again"), c4 = new Calls("failing");
        Drawable error = new ColorDrawable(0xffff0000);
        assertTrue(with().load(base + "40x30").listener(c1).into(first));
        // Limiting an 80x40 image to a width of 20 keeps the aspect ratio and gives 20x10.
        assertTrue(with().load(base + "80x40").maxWidth(20).listener(c2).into(second));
        assertTrue(with().load(base + "missing").errorDrawable(error).showErrorImage(true).listener(c4).into(failing));
        await(c1, c2, c4);
        // The first URL is now cached, so the view is filled immediately, into returns false and
        // the listener still hears finished.
        assertFalse(with().load(base + "40x30").listener(c3).into(again));
        for (ImageView view : new ImageView[] {first, second, again})
            System.out.println("bitmap " + size(view));
        assertEquals("40x30 20x10 40x30", size(first) + " " + size(second) + " " + size(again));
        // The logs are joined in c1, c2, c3, c4 order, not in the order the calls happened.
        assertEquals("finished finished finished failed ", c1.log + c2.log + c3.log + c4.log);
        assertSame(error, failing.getDrawable());
        // When the error image is shown the view stays opaque. A failed load with no error image
        // leaves alpha at 0, as a later test checks.
        assertEquals(1f, failing.getAlpha(), 0);
    }

    @Test
    public void samePendingUrlIsIgnoredAndNewerUrlWins() throws Exception {
        ImageView view = view();
        Calls older = new Calls("older"), ignored = new Calls("ignored"), newer = new Calls("newer");
        assertTrue(with().load(base + "30x30").listener(older).into(view));
        // The same URL that is still pending in this view is refused, and its listener never hears
        // anything.
        assertFalse(with().load(base + "30x30").listener(ignored).into(view));
        // A different URL replaces the pending one. The older download's listener is never called
        // and its bitmap never lands.
        assertTrue(with().load(base + "10x10").listener(newer).into(view));
        await(newer);
        // The sleep gives the older download time to answer, so the assertions show that its
        // result really was dropped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10x10", size(view));
        assertEquals("", older.log + ignored.log);
        assertEquals("finished ", newer.log);
    }

    @Test
    public void cachedBitmapIsUsedOnlyWhenLargeEnough() throws Exception {
        Calls loaded = new Calls("loaded");
        with().load(base + "50x50").listener(loaded).into(view());
        await(loaded);
        ImageView small = view(), large = view();
        large.setMinimumWidth(60);
        // A cached 50x50 bitmap is used for a view with no minimum size.
        assertFalse(with().load(base + "50x50").into(small));
        assertEquals("50x50", size(small));
        // cleared, as an ad without this icon does, then the same url again from the cache
        small.setImageDrawable(null);
        assertFalse(with().load(base + "50x50").into(small));
        assertEquals("50x50", size(small));
        // A minimum width of 60 is larger than the cached 50, so a new download starts.
        assertTrue(with().load(base + "50x50").into(large));
    }

    @Test
    public void placeholderAndErrorImageShowOnlyWhenAsked() throws Exception {
        ImageView plain = view(), asked = view();
        Drawable placeholder = new ColorDrawable(0xff888888);
        Calls failed = new Calls("failed");
        with().load(base + "missing").placeholderDrawable(placeholder)
                .errorDrawable(new ColorDrawable(0xffff0000)).listener(failed).into(plain);
        // The placeholder and error drawables are only shown when the matching show flag is set.
        assertNull(plain.getDrawable());
        with().load(base + "missing").placeholderDrawable(placeholder).showPlaceholderImage(true).into(asked);
        assertSame(placeholder, asked.getDrawable());
        await(failed);
        assertEquals("failed ", failed.log);
        assertNull(plain.getDrawable());
        // The failed load with no error image left the view empty and fully transparent.
        assertEquals(0f, plain.getAlpha(), 0);
        // a failed url can be tried again
        assertTrue(with().load(base + "missing").into(plain));
    }

    @Test
    public void emptyUrlIsRefused() {
        // A URL made only of whitespace is rejected as soon as load is called.
        assertThrows(IllegalArgumentException.class, () -> with().load(" "));
    }
}
