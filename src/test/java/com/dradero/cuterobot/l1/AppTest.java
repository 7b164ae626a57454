/*
 * Robolectric tests of the launch flow, driving the main looper by hand. StartActivity shows a
 * progress dialog while it unpacks an obb into external storage, retries on the next launch after
 * a failure, skips the dialog once the obb exists, and hands over to WelcomeActivity.
 * WelcomeActivity counts down from three seconds and opens the Unity player at zero or on a tap.
 * The first test's three launches share files on disk, so their order matters.
 */
package com.dradero.cuterobot.l1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.dradero.cuterobot.l1.app.StartActivity;
import com.dradero.cuterobot.l1.app.WelcomeActivity;
import com.dradero.cuterobot.l1.view.CountDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * App-private data directory, seeded with a file that unpacking must leave untouched.
     */
    static final File DATA_DIR = new File("/data/data/com.dradero.cuterobot.l1");

    /** Launches StartActivity and waits for it to hand over to the next screen. */
    static Intent launch(Activity[] started) throws InterruptedException {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        started[0] = start;
        Intent next = null;
        // Up to 500 tries, idling the looper and sleeping 10 ms between them, so a hand-over made
        // off the main thread is still seen; after at least five seconds it returns null.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
            if (next == null) Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void firstLaunchUnpacksBehindDialogRetriesAfterAFailureThenSkipsIt() throws Exception {
        File kept = new File(DATA_DIR, "game.dat");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), "already here".getBytes(StandardCharsets.UTF_8));
        // a file where the obb's folder belongs makes the first unpacking fail
        File blocker = new File(Environment.getExternalStorageDirectory(), "obbdir");
        blocker.getParentFile().mkdirs();
        Files.write(blocker.toPath(), new byte[0]);
        Activity[] start = new Activity[1];

        // First launch: unpacking fails, yet the dialog appears and WelcomeActivity still starts.
        Intent next = launch(start);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏提示", shadowOf(dialog).getTitle());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start[0].isFinishing());
        assertEquals("already here", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));

        // Without the blocker, the second launch unpacks main.obb, again behind a dialog.
        Files.delete(blocker.toPath());
        ShadowDialog.reset();
        next = launch(start);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "obbdir/main.obb").isFile());

        ShadowDialog.reset();
        // Third launch: with the obb in place, no dialog is shown.
        next = launch(start);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, ShadowDialog.getLatestDialog());
        Files.delete(kept.toPath());
    }

    /**
     * Assumes the CountDownView is the first child of the layout's root, so a layout change breaks
     * these casts.
     */
    static CountDownView countDown(Activity welcome) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        return (CountDownView) layout.getChildAt(0);
    }

    @Test
    public void welcomeCountsDownThenOpensGame() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        CountDownView view = countDown(welcome);
        // Each pass checks the text, then advances the clock one second, giving 3s, 2s, 1s and
        // then 0s.
        for (String text : new String[] {"3s", "2s", "1s"}) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text, view.getText().toString());
            assertFalse(welcome.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("0s", view.getText().toString());
        assertEquals("com.unity3d.player.UnityPlayerActivity",
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tapBeforeZeroOpensGameAtOnce() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        countDown(welcome).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.unity3d.player.UnityPlayerActivity", next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Running past the countdown's end must not start the game a second time after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }
}
