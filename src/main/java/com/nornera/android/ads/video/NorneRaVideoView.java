/*
 * Plays a downloaded ad video inside an inflated layout and turns playback progress into listener
 * events. loadVideo stores the duration, inflates the layout, wires the VideoView, AudioManager
 * and VideoEventReporter, then downloads the file and hands its local path to the VideoView. The
 * reporter's progress ticks drive updateProgress, which moves the progress bar, tracks the
 * furthest position and fires the quartile callbacks once each. play, pause, replay, stop, mute
 * and unmute all use views and the AudioManager that only exist after loadVideo, so loadVideo must
 * be called first.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.MediaFileDownloader;
import com.nornera.android.ads.core.SdkHolder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class NorneRaVideoView extends FrameLayout
{

  private static final String TAG = Logger.makeTag(NorneRaVideoView.class);

  private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

  @VisibleForTesting
  public VideoView videoView;

  @VisibleForTesting
  public ProgressBar progressBar;

  /**
   * Starts as a no-op instance, so callbacks fired before setVideoListener are ignored rather than
   * failing.
   */
  @VisibleForTesting
  public VideoListener videoListener = new VideoListener();

  @VisibleForTesting
  public int duration;

  @VisibleForTesting
  public boolean started;

  @VisibleForTesting
  public int resumePosition;

  /**
   * Furthest position reached so far. Quartiles and onStop use it, so seeking backwards neither
   * repeats quartile events nor lowers the reported value.
   */
  @VisibleForTesting
  public int maxPosition;

  @VisibleForTesting
  public AudioManager audioManager;

  private boolean autoplaySoundEnabled;

  /**
   * These three flags are never reset, so replay does not fire the quartile events again.
   */
  private boolean firstQuartileReached;

  private boolean midpointReached;

  private boolean thirdQuartileReached;

  @VisibleForTesting
  public VideoEventReporter videoEventReporter;

  @VisibleForTesting
  public VideoEventReporter.Listener progressListener;

  public NorneRaVideoView(@NonNull Context context)
  {
    super(context);
  }

  public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  private void updateProgress(int progress)
  {
    if (progress > maxPosition)
    {
      maxPosition = progress;
    }

    progressBar.setProgress(progress);

    // The else-if chain fires at most one quartile per tick. With duration 10000, a single tick at
    // 8000 fires onFirstQuartile, and the next ticks fire midpoint and then third quartile,
    // because maxPosition stays above those marks.
    if (!firstQuartileReached && maxPosition >= getFirstQuartile())
    {
      firstQuartileReached = true;
      videoListener.onFirstQuartile();
    }
    else if (!midpointReached && maxPosition >= getMidpoint())
    {
      midpointReached = true;
      videoListener.onMidpoint();
    }
    else if (!thirdQuartileReached && maxPosition >= getThirdQuartile())
    {
      thirdQuartileReached = true;
      videoListener.onThirdQuartile();
    }

    videoListener.onProgress(progress);
  }

  private void initEventReporter(VideoView videoView, AudioManager audioManager)
  {
    videoEventReporter = new VideoEventReporter(videoView, audioManager);
    progressListener = new VideoEventReporter.Listener()
    {
      @Override
      public void onProgress(int progress)
      {
        updateProgress(progress);
      }
    };
    videoEventReporter.addListener(progressListener);
  }

  private int getFirstQuartile()
  {
    return duration / 4;
  }

  private int getMidpoint()
  {
    return duration / 2;
  }

  private int getThirdQuartile()
  {
    // Multiplying before dividing keeps precision: duration 10 gives 30 / 4 = 7, not 3 * (10 / 4)
    // = 6.
    return 3 * duration / 4;
  }

  private void inflateLayout()
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A null parent means the inflated view takes no layout params from this frame.
    addView(inflater.inflate(R.layout.ilm_video_view, null));
    audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    // setupVideoView must run before initEventReporter, which is handed the videoView field that
    // this step assigns.
    setupVideoView();
    initEventReporter(videoView, audioManager);
    setupProgressBar();
  }

  private void setupVideoView()
  {
    videoView = findViewById(R.id.videoview);

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        try
        {
          // Detaching the progress listener stops quartile and progress events after completion.
          // replay adds it back.
          videoEventReporter.removeListener(progressListener);
          videoListener.onComplete();
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR);
          videoListener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra)
      {
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        videoListener.onError(AdError.INTERNAL_ERROR);
        return true;
      }
    });
  }

  private void setupProgressBar()
  {
    progressBar = findViewById(R.id.progressbar);
    // duration has to be set before this point, which loadVideo ensures by assigning it before
    // inflating.
    progressBar.setMax(duration);
  }

  /**
   * The first call mutes unless autoplay sound is enabled, then fires onStart. Later calls resume
   * from the position pause saved and fire onResume.
   */
  public void play()
  {
    // Focus is requested with no change listener, so later focus loss is not observed here.
    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (started)
    {
      videoView.seekTo(resumePosition);
      videoView.start();
      videoListener.onResume();
    }
    else
    {
      // Muting happens before start, so the first frames play silently unless autoplay sound was
      // enabled.
      if (!autoplaySoundEnabled)
      {
        mute();
      }
      videoView.start();
      started = true;
      videoListener.onStart();
    }
    // The reporter is restarted on every play, including a resume after pause.
    videoEventReporter.start();
    videoListener.onPlayRequested();
  }

  public void loadVideo(String videoUrl, int duration)
  {
    // Stored before inflateLayout because setupProgressBar reads it as the bar's maximum.
    this.duration = duration;
    inflateLayout();

    DevLogger.i("Requesting video file from url: " + videoUrl);
    MediaFileDownloader.download(getContext(), videoUrl,
        new VideoRequestListener(), TIMEOUT_MS);
  }

  private class VideoRequestListener implements RequestListener
  {
    public void onVideoFileReady(String videoPath)
    {
      videoView.setVideoPath(videoPath);
      videoListener.onVideoReady();
    }

    @Override
    public void onRequestFailed(NorneRaException e)
    {
      videoListener.onError(AdError.fromThrowable(e));
    }

    @Override
    public void onRequestFinished(Object result)
    {
      // The downloader's result is cast to the local file path, so it must be a String.
      onVideoFileReady((String) result);
    }
  }

  public void pause()
  {
    audioManager.abandonAudioFocus(null);
    if (videoEventReporter != null)
    {
      videoEventReporter.stop();
    }
    videoView.pause();
    // Read after pausing, so the next play resumes at the exact frame where playback stopped.
    resumePosition = videoView.getCurrentPosition();
    videoListener.onPause();
  }

  public void replay()
  {
    if (videoEventReporter != null)
    {
      videoEventReporter.start();
      // Puts back the progress listener that the completion handler removed, so progress updates
      // resume. The quartile flags stay set.
      videoEventReporter.addListener(progressListener);
    }
    videoView.seekTo(0);
    videoView.start();
    videoListener.onReplay();
  }

  public void stop()
  {
    if (videoEventReporter != null)
    {
      videoEventReporter.stop();
    }
    if (videoView != null)
    {
      audioManager.abandonAudioFocus(null);
      videoView.stopPlayback();
    }
    // Reports the furthest position reached, not the current one.
    videoListener.onStop(maxPosition);
  }

  public void mute()
  {
    // Before Android 23, setStreamMute is used. From 23 on, ADJUST_MUTE is used with flags 0, so
    // no volume UI is shown. Both act on the whole music stream, not only this video.
    if (Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }
    else
    {
      audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
          AudioManager.ADJUST_MUTE, 0);
    }

    videoListener.onMute();
  }

  public void unmute()
  {
    if (Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    else
    {
      audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
          AudioManager.ADJUST_UNMUTE, 0);
    }

    videoListener.onUnmute();
  }

  public int getDuration()
  {
    return duration;
  }

  public VideoEventReporter getVideoEventReporter()
  {
    return videoEventReporter;
  }

  public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
  {
    this.autoplaySoundEnabled = autoplaySoundEnabled;
  }

  public void setVideoListener(VideoListener videoListener)
  {
    this.videoListener = videoListener;
  }

  /**
   * Every method is empty, so subclasses override only the events they need.
   */
  public static class VideoListener
  {
    public void onVideoReady()
    {
    }

    public void onProgress(int progress)
    {

    }

    public void onError(AdError error)
    {

    }

    public void onStart()
    {

    }

    public void onStop(int maxPosition)
    {

    }

    public void onResume()
    {

    }

    public void onPlayRequested()
    {

    }

    public void onPause()
    {

    }

    public void onReplay()
    {

    }

    public void onFirstQuartile()
    {

    }

    public void onMidpoint()
    {

    }

    public void onThirdQuartile()
    {

    }

    public void onComplete()
    {

    }

    public void onMute()
    {

    }

    public void onUnmute()
    {

    }
  }
}
