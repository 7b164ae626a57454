package com.dradero.sentry_android;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Unity's part for the Sentry bridge, on the app as Robolectric starts it: README.md names the command. */
@RunWith(RobolectricTestRunner.class)
public class SentryExample {

    @BeforeClass
    public static void receiver() throws Exception {
        SentryTest.receiver();
        System.out.println("sentry.dsn=" + System.getProperty("sentry.dsn"));
    }

    @Test
    public void run() throws Exception {
        SentryTest.report("first report");
        print(SentryTest.received("first report"));
        SentryAndroidBridge.setStaticTags(Map.of("build", "b1"));
        SentryAndroidBridge.setUser("u1", "robot", null, "r@example.com", Map.of("level", 3));
        SentryTest.report("after static tag and user");
        print(SentryTest.received("after static tag and user"));
    }

    static void print(JSONObject event) throws Exception {
        System.out.println("received: " + event.getString("message") + " [" + event.getString("level") + "] culprit "
                + event.getString("culprit"));
        System.out.println("  frames: " + event.getJSONObject("sentry.interfaces.Stacktrace").getJSONArray("frames"));
        System.out.println("  tags: " + event.getJSONObject("tags"));
        System.out.println("  extra: " + event.getJSONObject("extra"));
        System.out.println("  user: " + event.optJSONObject("sentry.interfaces.User"));
    }
}
