/*
 * Robolectric tests for the video ad views: a view that downloads and plays an ad while reporting
 * playback events, a countdown button, and the overlay with banner, mute and close controls. The
 * helpers serve bytes from a loopback HttpServer, poll the main looper until a condition holds,
 * and seek then advance the looper clock so the event reporter ticks. The recorders turn each
 * listener callback into a string, so each test checks a whole event sequence with one
 * assertEquals.
 */
package com.nornera.android.ads.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.VideoBanner;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static VideoEventReporter reporter(VideoView video) {
        return new VideoEventReporter(video, (AudioManager) context().getSystemService(Context.AUDIO_SERVICE));
    }

    /** Serves body at path from a loopback server and gives its url. */
    static String serve(String path, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default. The
        // server is never stopped, so it serves for the rest of the test run.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            // The length is sent before the body is written, so the response carries a fixed
            // Content-Length of exactly body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The PNG is a solid 8x8 image in one colour. PNG is lossless, so the quality value of 100 has
     * no effect on it.
     */
    static String serveIcon(int color) throws Exception {
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        return serve("/icon.png", png.toByteArray());
    }

    /**
     * Checks the condition, then sleeps 10 ms and idles the main looper, up to 500 rounds (about 5
     * s). Idling lets work posted to the main thread from background loads run. The final assert
     * fails the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Moves playback to ms and lets the event reporter tick once. */
    static void progress(VideoView view, int ms) {
        // idleFor advances the paused main looper's clock by 100 ms, so delayed posts due in that
        // window run at the new position.
        view.seekTo(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Only onStop and onError carry values into the string: the maximum position, or the error's
     * toString.
     */
    static NorneRaVideoView.VideoListener recorder(Consumer<String> events) {
        return new NorneRaVideoView.VideoListener() {
            @Override public void onVideoReady() { events.accept("ready"); }
            @Override public void onStart() { events.accept("start"); }
            @Override public void onPause() { events.accept("pause"); }
            @Override public void onResume() { events.accept("resume"); }
            @Override public void onReplay() { events.accept("replay"); }
            @Override public void onStop(int maxPosition) { events.accept("stop at " + maxPosition); }
            @Override public void onFirstQuartile() { events.accept("first quartile"); }
            @Override public void onMidpoint() { events.accept("midpoint"); }
            @Override public void onThirdQuartile() { events.accept("third quartile"); }
            @Override public void onComplete() { events.accept("complete"); }
            @Override public void onMute() { events.accept("mute"); }
            @Override public void onUnmute() { events.accept("unmute"); }
            @Override public void onError(AdError error) { events.accept("error " + error); }
        };
    }

    /**
     * Extends the listener class and overrides its package-private methods, which works only
     * because this test shares the package.
     */
    static class OverlayRecorder extends VideoViewOverlay.OverlayListener {
        final Consumer<String> events;

        OverlayRecorder(Consumer<String> events) { this.events = events; }
        @Override void onReady() { events.accept("ready"); }
        @Override void onMuteChanged(boolean muted) { events.accept("muted " + muted); }
        @Override void onOverlayShown() { events.accept("shown"); }
        @Override void onOverlayHidden() { events.accept("hidden"); }
        @Override void onCloseClicked() { events.accept("close clicked"); }
    }

    /**
     * The server's bytes must match the file behind the shadow's video path, so ready is expected
     * only after the download has been saved locally.
     */
    @Test
    public void videoViewLoadsPlaysAndReportsEachQuartileOnce() throws Exception {
        byte[] video = "video bytes".getBytes();
        NorneRaVideoView view = new NorneRaVideoView(context());
        List<String> events = new ArrayList<>();
        view.setVideoListener(recorder(events::add));
        view.loadVideo(serve("/ad.mp4", video), 10000);
        await(() -> events.contains("ready"));
        assertArrayEquals(video, Files.readAllBytes(Paths.get(shadowOf(view.videoView).getVideoPath())));

        // The expected list has mute before start, and the assert shows the music stream is muted
        // once play returns.
        view.play();
        assertTrue(view.audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        // Each quartile is expected once even though four positions, all at or past 8000, are
        // passed in turn.
        for (int ms : new int[] {8000, 8100, 8200, 9000}) {
            progress(view.videoView, ms);
        }
        // Seeking to 0 while paused and then playing must still leave the position at 9000, and
        // must report resume, not a second start.
        view.pause();
        view.videoView.seekTo(0);
        view.play();
        assertEquals(9000, view.videoView.getCurrentPosition());
        view.unmute();
        assertFalse(view.audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        // Robolectric plays no media, so completion is triggered by calling the registered
        // listener directly, with a null player.
        shadowOf(view.videoView).getOnCompletionListener().onCompletion(null);
        view.replay();
        // stop at 9500 reports the furthest position reached after the replay.
        progress(view.videoView, 9500);
        view.stop();
        assertEquals(List.of("ready", "mute", "start", "first quartile", "midpoint", "third quartile", "pause",
                "resume", "unmute", "complete", "replay", "stop at 9500"), events);
    }

    /**
     * Worked case: at 1200 ms of 5000, 3800 ms are left and the text shows 3, so partial seconds
     * are dropped. At 4999 it shows 0, and the Skip action appears only at 5000.
     */
    @Test
    public void countdownShowsWholeSecondsLeftThenTheButton() {
        VideoView video = new VideoView(context());
        VideoEventReporter reporter = reporter(video);
        VideoCountdownButton button = new VideoCountdownButton(context());
        button.setup(5000, reporter, 1);
        TextView seconds = button.findViewById(R.id.ilm_countdown_button_progressbar_textview);
        TextView action = button.findViewById(R.id.ilm_video_action_button);
        assertEquals("5", seconds.getText().toString());
        // Without start the reporter does not tick, so the seeks below would reach neither the
        // text nor the progress bar.
        reporter.start();
        progress(video, 1200);
        assertEquals("3", seconds.getText().toString());
        // The progress bar holds elapsed milliseconds, here 1200, not seconds.
        assertEquals(1200, ((ProgressBar) button.findViewById(R.id.ilm_cowntdown_button_progressbar)).getProgress());
        progress(video, 4999);
        assertEquals("0", seconds.getText().toString());
        progress(video, 5000);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("Skip", action.getText().toString());
    }

    @Test
    public void overlayIsReadyOnceTheIconLoadsTogglesMuteAndHides3sAfterShowing() throws Exception {
        VideoView video = new VideoView(context());
        VideoEventReporter reporter = reporter(video);
        VideoViewOverlay overlay = new VideoViewOverlay(context());
        List<String> events = new ArrayList<>();
        overlay.initialize(2000, true, 0, new VideoBanner("Robot", "Build it", serveIcon(Color.rgb(20, 40, 120)), "Install"),
                reporter, new OverlayRecorder(events::add));
        // Nothing is reported synchronously: ready waits for the icon fetched from the loopback
        // server.
        assertEquals(List.of(), events);
        await(() -> events.contains("ready"));
        TextView action = overlay.findViewById(R.id.ilm_video_banner_call_to_action);
        assertEquals("Install", action.getText().toString());
        assertEquals(Color.WHITE, action.getCurrentTextColor());
        assertEquals(View.VISIBLE, overlay.bannerLayout.getVisibility());

        // The click is expected to report muted true and switch the button to the mute drawable.
        overlay.muteButton.performClick();
        assertEquals(R.drawable.ilm_mute_button, shadowOf(overlay.muteButton.getDrawable()).getCreatedFromResId());
        reporter.start();
        progress(video, 2999);
        // Clicked at 2999; the expected events record this click as close clicked.
        overlay.countdownButton.performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.ilm_video_action_button).getVisibility());
        progress(video, 3000);
        // A tap at 3000 shows the overlay again. At 5999 it is still shown and at 6000 it is
        // hidden, 3000 ms after the tap.
        overlay.performClick();
        progress(video, 5999);
        progress(video, 6000);
        assertEquals(List.of("ready", "muted true", "shown", "close clicked", "hidden", "shown", "hidden"), events);
    }
}
