/*
 * Launches the app twice under Robolectric and prints what each start shows: whether a progress
 * dialog appears and, if so, its title, message and the sizes of the two unpacked files, then the
 * next screen, its countdown once per simulated second, and the activity it opens.
 */
package com.dradero.cuterobot.l1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dradero.cuterobot.l1.view.CountDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The app's start as Android runs it: README.md names the command. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void run() throws Exception {
        // Two launches in one test put a repeated start beside the first; the dialog record is
        // reset each run so run 1's dialog is not read in run 2.
        for (int run = 1; run <= 2; run++) {
            System.out.println("== launch " + run);
            ShadowDialog.reset();
            Activity[] start = new Activity[1];
            Intent next = AppTest.launch(start);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            if (dialog == null) {
                System.out.println("no dialog: straight to the next screen");
            } else {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
                for (File f : new File[] {new File(AppTest.DATA_DIR, "game.dat"),
                        new File(Environment.getExternalStorageDirectory(), "obbdir/main.obb")}) {
                    System.out.println("unpacked: " + f + " " + f.length() + " bytes");
                }
            }
            // The next screen is built from the class named in the intent the launch returned, and
            // receives that intent.
            Activity welcome = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + welcome.getClass().getSimpleName());
            CountDownView countDown = AppTest.countDown(welcome);
            // idle() runs the tasks due now, then idleFor moves the looper clock one second, so
            // the text prints once per simulated second until the screen finishes.
            while (!welcome.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("countdown: " + countDown.getText());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("countdown: " + countDown.getText());
            System.out.println("opens: " + shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
