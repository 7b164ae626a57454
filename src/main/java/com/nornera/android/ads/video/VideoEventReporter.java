package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import com.nornera.android.core.util.Validator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches a VideoView and the music stream while started, and reports playback progress and
 * volume changes to its listeners on the main thread.
 */
public class VideoEventReporter
{
  private static final long INTERVAL_MS = 100;

  private final VideoView videoView;

  private final AudioManager audioManager;

  private final List<Listener> listeners = new CopyOnWriteArrayList<>();

  private final Handler handler = new Handler(Looper.getMainLooper());

  private boolean started;

  private int lastPosition;

  private int lastVolume = -1;

  private final Runnable tick = new Runnable()
  {
    @Override
    public void run()
    {
      report();
      handler.postDelayed(this, INTERVAL_MS);
    }
  };

  public VideoEventReporter(VideoView videoView, AudioManager audioManager)
  {
    this.videoView = videoView;
    this.audioManager = audioManager;
  }

  public void addListener(Listener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void removeListener(Listener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Tells the listeners that playback started, then reports every INTERVAL_MS until stop.
   */
  public void start()
  {
    if (!started)
    {
      started = true;
      for (Listener listener : listeners)
      {
        listener.onStart();
      }
      handler.post(tick);
    }
  }

  public void stop()
  {
    started = false;
    handler.removeCallbacks(tick);
  }

  private void report()
  {
    int position = videoView.getCurrentPosition();
    if (position != lastPosition)
    {
      boolean reset = position < lastPosition;
      lastPosition = position;
      for (Listener listener : listeners)
      {
        if (reset)
        {
          listener.onReset();
        }
        listener.onProgress(position);
      }
    }

    // A muted stream counts as volume 0.
    int volume = !Validator.isBelowAndroid23() && audioManager.isStreamMute(AudioManager.STREAM_MUSIC)
        ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    if (volume != lastVolume)
    {
      lastVolume = volume;
      for (Listener listener : listeners)
      {
        listener.onVolumeChanged(volume);
      }
    }
  }

  /**
   * All methods are no-ops, so listeners override only the events they need.
   */
  public static class Listener
  {
    public void onProgress(int progress)
    {
    }

    public void onStart()
    {
    }

    public void onVolumeChanged(int volume)
    {
    }

    public void onReset()
    {
    }
  }
}
