/*
 * Plays a served video in a player view with an overlay that shares the player's event reporter,
 * and prints what both of them report. The overlay's callbacks are subclassed to forward mute and
 * close to the player. The banner icon comes from the loopback server. The video position is
 * stepped through 250 ms steps while the countdown or close button is printed whenever it changes.
 * After a click and a mute at 4 s, completion is fired by hand and the countdown button is
 * clicked.
 */
package com.nornera.android.ads.video;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.VideoBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The caller's part: a video view and an overlay sharing its event reporter;
 * the video and the banner icon come from a loopback server. Prints the player's and the
 * overlay's events. Run: mvn -q test -Dtest=VideoExample
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExample {

    @Test
    public void playVideoWithOverlay() throws Exception {
        NorneRaVideoView player = new NorneRaVideoView(VideoTest.context());
        VideoViewOverlay overlay = new VideoViewOverlay(VideoTest.context());

        player.setVideoListener(VideoTest.recorder(event -> System.out.println("player: " + event)));
        // The served file is 4096 zero bytes. The wait only requires the video view to have a path
        // set.
        player.loadVideo(VideoTest.serve("/ad.mp4", new byte[4096]), 10000);
        VideoTest.await(() -> shadowOf(player.videoView).getVideoPath() != null);

        VideoBanner banner = new VideoBanner("Cute Robot", "Build your robot", VideoTest.serveIcon(Color.rgb(255, 160, 0)), "Install");
        overlay.initialize(5000, false, 0, banner, player.getVideoEventReporter(),
                new VideoTest.OverlayRecorder(event -> System.out.println("overlay: " + event)) {
                    @Override void onMuteChanged(boolean muted) {
                        super.onMuteChanged(muted);
                        // The overlay's mute toggle is passed on to the player so the two stay in
                        // step.
                        if (muted) player.mute(); else player.unmute();
                    }

                    @Override void onCloseClicked() {
                        super.onCloseClicked();
                        // Closing from the overlay also stops the player.
                        player.stop();
                    }
                });
        // The banner becomes visible once the overlay is initialized and its icon is available.
        VideoTest.await(() -> overlay.bannerLayout.getVisibility() == View.VISIBLE);

        player.play();
        TextView countdown = overlay.findViewById(R.id.ilm_countdown_button_progressbar_textview);
        TextView close = overlay.findViewById(R.id.ilm_video_action_button);
        String shown = "";
        for (int ms = 0; ms <= 10000; ms += 250) {
            // The emulated player does not advance on its own, so each step seeks to the next
            // position and then runs 250 ms of looper time for the overlay's updates.
            player.videoView.seekTo(ms);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Shows the close button text when that button is visible and the countdown text
            // otherwise. A line is printed only when this text changes.
            String now = close.getVisibility() == View.VISIBLE ? "'" + close.getText() + "' button" : "countdown " + countdown.getText() + " s";
            if (!now.equals(shown)) {
                System.out.println("overlay: " + (shown = now) + " at " + ms + " ms");
            }
            // At 4 s the overlay and its mute button are each clicked once, which passes through
            // the recorder overrides to the player.
            if (ms == 4000) {
                overlay.performClick();
                overlay.muteButton.performClick();
            }
        }
        // Playback never actually ends in the emulated player, so completion is delivered by
        // calling the registered listener directly.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        overlay.countdownButton.performClick();
    }
}
