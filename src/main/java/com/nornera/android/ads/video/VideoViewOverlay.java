package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.SdkHolder;
import com.nornera.android.ads.private_.VideoBanner;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ImageHelper;
import com.nornera.android.core.util.Validator;

/**
 * The {@link VideoViewOverlay}, packs all other video components and exposes an interface to control everything at once.
 */
public class VideoViewOverlay extends FrameLayout
{
  private static final String TAG = Logger.makeTag(VideoViewOverlay.class);

  /**
   * Measured in playback position, not wall-clock time: the overlay hides once progress passes
   * hideAt.
   */
  private static final int VISIBLE_TIME_MILLIS = 3000;

  private static final int FADE_TIME_MILLIS = 500;

  @VisibleForTesting
  public VideoCountdownButton countdownButton;

  @VisibleForTesting
  public ImageView muteButton;

  @VisibleForTesting
  public RelativeLayout bannerLayout;

  @VisibleForTesting
  public boolean muted;

  @VisibleForTesting
  public VideoEventReporter eventReporter;

  @VisibleForTesting
  public VideoEventReporter.Listener reporterListener;

  /**
   * Flips at the start of each transition. The fade-out end callbacks check it so that a show
   * during the fade is not undone.
   */
  private boolean visible;

  private boolean bannerLoaded;

  private int currentPosition;

  private int hideAt;

  /**
   * Set at the end of initialize. It is read together with bannerLoaded under the lock on this, so
   * onReady can fire from whichever of the two finishes last.
   */
  private boolean attached;

  @VisibleForTesting
  public OverlayListener listener = new OverlayListener();

  /** ********************* CONSTRUCTORS **********************/
  /**
   * Basic constructor to be called programmatically
   *
   * @param context The context where the component is being built
   */
  public VideoViewOverlay(Context context)
  {
    super(context);
  }

  /**
   * Constructor called by the xml inflater
   *
   * @param context The context where the component is being built
   * @param attrs A reference to the attribute set defined for the component
   */
  public VideoViewOverlay(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Similar to the constructor above, but with an extra parameter for styles definition
   *
   * @param context The context where the component is being built
   * @param attrs A reference to the attribute set defined for the component
   * @param defStyleAttr The default style attribute
   */
  public VideoViewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /** ********************* OVERLAY LISTENER **********************/
  static class OverlayListener
  {
    void onCloseClicked()
    {

    }

    /**
     * Called whenever an error occurs
     */
    void onError(AdError error)
    {

    }

    void onAction(String label)
    {

    }

    void onMuteChanged(boolean muted)
    {

    }

    void onReady()
    {

    }

    void onOverlayShown()
    {

    }

    void onOverlayHidden()
    {

    }

  }

  /** ********************* TRANSITIONS **********************/
  private void checkReady()
  {
    if (attached && isBannerReady())
    {
      listener.onReady();
    }
  }

  private boolean isBannerReady()
  {
    // Parsed as (bannerLayout != null) == bannerLoaded. Without a banner it is ready at once; with
    // one, it is ready only after the icon has loaded.
    return bannerLayout != null == bannerLoaded;
  }

  private void registerListener()
  {
    reporterListener = new VideoEventReporter.Listener()
    {
      @Override
      public void onStart()
      {
        show();
      }

      @Override
      public void onProgress(int progress)
      {
        currentPosition = progress;

        // Auto-hides once playback has advanced VISIBLE_TIME_MILLIS past the last show.
        if (visible && currentPosition >= hideAt)
        {
          hide();
        }
      }

      @Override
      public void onVolumeChanged(int volume)
      {
        // Only updates the icon to match the volume. The reporter's volume changes are not echoed
        // back to the listener.
        if (volume <= 0)
        {
          setMute(true);
        }
        else
        {
          setMute(false);
        }
      }

      @Override
      public void onReset()
      {
        currentPosition = 0;
      }
    };

    eventReporter.addListener(reporterListener);
  }

  /**
   * Shows the view overlay and keeps it visible for a few more seconds of playback.
   */
  private void show()
  {
    // Animates only when hidden, but always extends the deadline: at position 4000, hideAt becomes
    // 7000.
    if (!visible)
    {
      countdownButton.animate().setDuration(FADE_TIME_MILLIS).alpha(1f).setListener(
          new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationStart(Animator animation)
            {
              // Visibility is set when the fade-in starts, so views left GONE by hide become
              // visible.
              countdownButton.setVisibility(VISIBLE);
            }
          }).start();

      muteButton.animate().setDuration(FADE_TIME_MILLIS).alpha(1f).setListener(
          new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationStart(Animator animation)
            {
              muteButton.setVisibility(VISIBLE);
            }
          }).start();

      if (bannerLayout != null)
      {
        bannerLayout.animate().setDuration(FADE_TIME_MILLIS).translationY(0).alpha(1f).setListener(
            new AnimatorListenerAdapter()
            {
              @Override
              public void onAnimationStart(Animator animation)
              {
                bannerLayout.setVisibility(VISIBLE);
              }
            }).start();
      }
    }
    visible = true;
    hideAt = currentPosition + VISIBLE_TIME_MILLIS;
    listener.onOverlayShown();
  }

  /**
   * Hides the view overlay. If a new touch event arrives, it will cause the view to be displayed again.
   */
  private void hide()
  {
    if (visible)
    {
      countdownButton.animate().setDuration(FADE_TIME_MILLIS).alpha(0f).setListener(
          new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationEnd(Animator animator)
            {
              if (!visible)
              {
                countdownButton.setVisibility(GONE);
              }
            }
          }).start();

      muteButton.animate().setDuration(FADE_TIME_MILLIS).alpha(0f).setListener(
          new AnimatorListenerAdapter()
          {
            @Override
            public void onAnimationEnd(Animator animator)
            {
              if (!visible)
              {
                muteButton.setVisibility(GONE);
              }
            }
          }).start();

      if (bannerLayout != null)
      {
        // The banner slides down by its own height while fading.
        bannerLayout.animate().setDuration(FADE_TIME_MILLIS).translationY(bannerLayout.getHeight()).alpha(0f).setListener(new AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(Animator animation)
          {
            if (!visible)
            {
              bannerLayout.setVisibility(GONE);
            }
          }
        }).start();
      }

      visible = false;
      listener.onOverlayHidden();
    }
  }

  /** ********************* BUTTON ACTIONS **********************/
  @DrawableRes
  private int getMuteButtonResId()
  {
    return muted ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
  }

  /**
   * Changes the state of the mute button of the video overlay
   *
   * @param muted Whether the mute icon should be shown
   */
  private void setMute(boolean muted)
  {
    // Changes only the flag and the icon, not the audio. The click handler informs the listener
    // separately.
    this.muted = muted;
    muteButton.setImageResource(getMuteButtonResId());
  }

  /**
   * @param durationMs The countdown duration of the close or skip button
   * @param soundEnabled If the video has sound at start
   * @param buttonType The type of the countdown button
   * @param banner The banner data to be displayed
   * @param eventReporter The reporter of the video playback events
   * @param listener This listener is used by the video overlay to observe user actions
   */
  public void initialize(int durationMs, boolean soundEnabled,
                         int buttonType, VideoBanner banner,
                         VideoEventReporter eventReporter, OverlayListener listener)
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout must be added before bindBanner and the findViewById calls below.
    addView(inflater.inflate(R.layout.ilm_video_overlay, null));

    if (banner != null)
    {
      bindBanner(banner);
    }

    this.listener = listener;
    this.eventReporter = eventReporter;
    registerListener();

    muted = !soundEnabled;

    countdownButton = findViewById(R.id.ilm_video_countdown_button);
    countdownButton.setup(durationMs, eventReporter, buttonType);
    countdownButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          // Fires for both close and skip button types. Failures are reported and forwarded as
          // INTERNAL_ERROR.
          VideoViewOverlay.this.listener.onCloseClicked();
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR, true);
          VideoViewOverlay.this.listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    muteButton = findViewById(R.id.ilm_video_overlay_mute_button);
    muteButton.setImageResource(getMuteButtonResId());
    muteButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          setMute(!muted);
          VideoViewOverlay.this.listener.onMuteChanged(muted);
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR, true);
          VideoViewOverlay.this.listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });
    // Tapping the overlay toggles it. Errors here are only reported, not forwarded.
    setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          if (visible)
          {
            hide();
          }
          else
          {
            show();
          }
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR, true);
        }
      }
    });

    // Shares a lock with the icon callback that sets bannerLoaded, so checkReady sees both flags
    // consistently.
    synchronized (this)
    {
      attached = true;
      checkReady();
    }
  }

  @VisibleForTesting
  public void loadBannerIcon(final ImageView icon, final TextView callToAction, final String iconUrl)
  {
    // Tints the call to action button with the dominant color of the downloaded icon
    ImageViewDownloadManager.with(getContext())
        .load(iconUrl)
        .listener(new RequestListener()
        {
          public void onIconLoaded(Void v)
          {
            // Assumes the loader has put a BitmapDrawable into the icon.
            Bitmap iconBitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            int dominantColor = ImageHelper.getDominantColor(iconBitmap);

            // The themed getDrawable and setTint are used from API 22. Older versions use an SRC
            // color filter.
            if (Validator.isAboveOrEqualsToAndroid22())
            {
              Drawable button = getResources().getDrawable(R.drawable.rounded_rectangle_button, null).mutate();
              button.setTint(dominantColor);
              callToAction.setBackground(button);
            }
            else
            {
              Drawable button = getResources().getDrawable(R.drawable.rounded_rectangle_button).mutate();
              button.setColorFilter(dominantColor, PorterDuff.Mode.SRC);
              callToAction.setBackgroundDrawable(button);
            }

            int contrastingColor = ImageHelper.getContrastingColor(dominantColor);
            callToAction.setTextColor(contrastingColor);

            synchronized (VideoViewOverlay.this)
            {
              // The banner is shown only after its icon has loaded.
              bannerLayout.setVisibility(VISIBLE);
              bannerLoaded = true;
              checkReady();
            }
          }

          @Override
          public void onRequestFailed(NorneRaException e)
          {
            // bannerLoaded stays false here, so onReady never fires when a banner's icon fails.
            listener.onError(AdError.INVALID_RESOURCE);
          }

          @Override
          public void onRequestFinished(Object result)
          {
            onIconLoaded((Void) result);
          }
        })
        .into(icon);
  }

  public void bindBanner(final VideoBanner banner)
  {
    // Requires the overlay layout to be inflated already.
    bannerLayout = findViewById(R.id.ilm_video_banner);

    final TextView callToAction = bannerLayout.findViewById(R.id.ilm_video_banner_call_to_action);
    callToAction.setText(banner.getCallToAction());
    callToAction.setEnabled(true);
    callToAction.setOnTouchListener(new OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        try
        {
          Drawable background = callToAction.getBackground();

          switch (event.getAction())
          {
            case MotionEvent.ACTION_DOWN:
              // Drawable.getAlpha is available only from API 19.
              if (Validator.isAboveOrEqualsToAndroid19())
              {
                // Dims to 60% on press and divides back on release or cancel. For example, 255
                // becomes 153, then 255 again; integer truncation can drift, so 254 returns as 253.
                background.setAlpha((int) (background.getAlpha() * 0.6));
              }
              break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
              if (Validator.isAboveOrEqualsToAndroid19())
              {
                background.setAlpha((int) (background.getAlpha() / 0.6));
              }
              break;

            default:
              break;
          }
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR, true);
        }
        // Returning false lets the click listener still receive the tap.
        return false;
      }
    });
    callToAction.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          listener.onAction("call_to_action");
        }
        catch (Throwable t)
        {
          CriticalErrorManager.notifyError(TAG, t, SdkHolder.SdkStatus.ERROR, true);
        }
      }
    });
    loadBannerIcon(bannerLayout.findViewById(R.id.ilm_video_banner_icon), callToAction, banner.getIconUrl());
    TextView title = bannerLayout.findViewById(R.id.ilm_video_banner_title);
    title.setText(banner.getTitle());

    TextView description = bannerLayout.findViewById(R.id.ilm_video_banner_description);
    description.setText(banner.getDescription());
  }

}
