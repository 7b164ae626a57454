package com.dradero.sentry_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import io.sentry.Sentry;
import io.sentry.event.Event;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/** Robolectric starts the manifest's Application; sentry.dsn points its Sentry client at a loopback receiver. */
@RunWith(RobolectricTestRunner.class)
public class SentryTest {
    static final LinkedBlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void receiver() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            EVENTS.add(new String(in.readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("sentry.dsn", "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/1");
    }

    /** The next event the receiver got with this message. */
    static JSONObject received(String message) throws Exception {
        for (String body; (body = EVENTS.poll(10, TimeUnit.SECONDS)) != null; ) {
            JSONObject event = new JSONObject(body);
            if (message.equals(event.optString("message"))) return event;
        }
        throw new AssertionError("no event: " + message);
    }

    static void report(String message) {
        SentryAndroidBridge.report(
                SentryAndroidBridge.getSentryStackTraceElems(
                        new String[] {"Game", "Boot"}, new String[] {"Game.cs", "Boot.cs"}, new int[] {12, 3}),
                message, Event.Level.WARNING, "Game.Update", Map.of("scene", "menu"), Map.of("hp", 7));
    }

    @Test
    public void appStartSetsUpAndroidClient() throws Exception {
        Sentry.capture("started");
        JSONObject app = received("started").getJSONObject("contexts").getJSONObject("app");
        assertEquals("com.dradero.cuterobot.l1", app.getString("app_identifier"));
    }

    @Test
    public void reportSendsFramesTagsAndExtras() throws Exception {
        report("boom");
        JSONObject event = received("boom");
        assertEquals("warning", event.getString("level"));
        assertEquals("Game.Update", event.getString("culprit"));
        assertEquals("menu", event.getJSONObject("tags").getString("scene"));
        assertEquals(7, event.getJSONObject("extra").getInt("hp"));
        JSONArray frames = event.getJSONObject("sentry.interfaces.Stacktrace").getJSONArray("frames");
        assertEquals(2, frames.length());
        assertEquals("Boot.cs", frames.getJSONObject(0).getString("filename"));
        assertEquals(12, frames.getJSONObject(1).getInt("lineno"));
    }

    @Test
    public void staticTagsExtrasAndUserGoIntoLaterEvents() throws Exception {
        SentryAndroidBridge.setStaticTags(Map.of("build", "b1"));
        SentryAndroidBridge.setStaticExtras(Map.of("lang", "en"));
        SentryAndroidBridge.setUser("u1", "robot", null, "r@example.com", Map.of());
        report("later");
        JSONObject event = received("later");
        assertEquals("b1", event.getJSONObject("tags").getString("build"));
        assertEquals("en", event.getJSONObject("extra").getString("lang"));
        assertEquals("robot", event.getJSONObject("sentry.interfaces.User").getString("username"));
    }

    @Test
    public void unequalArrayLengthsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> SentryAndroidBridge.getSentryStackTraceElems(
                new String[] {"A"}, new String[] {"A.cs", "B.cs"}, new int[] {1}));
    }
}
