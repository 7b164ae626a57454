/*
 * Shows a countdown over a close or skip button and enables it once playback reaches durationMs.
 * setup inflates the chosen layout, starts the view disabled and subscribes to the
 * VideoEventReporter. Each progress tick either updates the remaining seconds and the bar, or
 * swaps in the action button and unsubscribes. A negative durationMs leaves the view empty and
 * disabled.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornera.android.ads.R;

@SuppressLint("AppCompatCustomView")
public class VideoCountdownButton extends FrameLayout
{
  private ProgressBar progressBar;

  private VideoEventReporter eventReporter;

  private VideoEventReporter.Listener progressListener;

  private TextView countdownText;

  private View actionButton;

  private int durationMs;

  public VideoCountdownButton(Context context)
  {
    super(context);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @LayoutRes
  private int getLayoutResId(int type)
  {
    // Type 0 picks the close layout and 1 the skip layout. Any other type leaves 0, which is not a
    // valid layout id.
    int layoutResId = 0;

    switch (type)
    {
      case 0:
        layoutResId = R.layout.ilm_video_close_button;
        break;
      case 1:
        layoutResId = R.layout.ilm_video_skip_button;
        break;

    }
    return layoutResId;
  }

  public void updateProgress(int progress)
  {
    if (progress < durationMs)
    {
      // Whole seconds left, truncated: durationMs 5000 at progress 1200 shows (3800) / 1000 = 3.
      countdownText.setText(String.valueOf((durationMs - progress) / 1000));
      progressBar.setProgress(progress);
    }
    else
    {
      progressBar.setVisibility(GONE);
      countdownText.setVisibility(GONE);
      actionButton.setVisibility(VISIBLE);
      setEnabled(true);
      // Unsubscribing means later ticks cannot hide the button again, and the swap happens only
      // once.
      eventReporter.removeListener(progressListener);
    }
  }

  public void setup(int durationMs, VideoEventReporter eventReporter, int buttonType)
  {
    this.durationMs = durationMs;
    // The button stays unclickable until the countdown ends, even when no layout is added.
    setEnabled(false);

    if (durationMs >= 0)
    {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      addView(inflater.inflate(getLayoutResId(buttonType), null), new LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

      actionButton = findViewById(R.id.ilm_video_action_button);
      progressBar = findViewById(R.id.ilm_cowntdown_button_progressbar);
      progressBar.setMax(durationMs);
      countdownText = findViewById(R.id.ilm_countdown_button_progressbar_textview);

      this.eventReporter = eventReporter;
      progressListener = new VideoEventReporter.Listener()
      {
        @Override
        public void onProgress(int progress)
        {
          updateProgress(progress);
        }
      };
      this.eventReporter.addListener(progressListener);
      // Draws the initial state right away. With durationMs 0, this call goes straight to the else
      // branch and enables the button immediately.
      updateProgress(0);
    }
  }
}
