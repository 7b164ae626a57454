/*
 * Fills one reused binder's views from each native ad and tells the manager's listener when it is
 * ready. load first asks the listener whether the ad may still be shown. It then sets the five
 * texts and two images, wires the container's tap to the click-through, and last hands the
 * container to onAdLoaded. Each load overwrites what the previous ad set, and release clears the
 * tap handler.
 */
package com.nornera.android.ads.nativeads;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.DevLogger;

/**
 * Binds native ads to the views of a {@link NativeViewBinder}: the texts directly, the image and
 * icon through {@link ImageViewDownloadManager}. A tap on the container opens the ad's
 * click-through.
 */
public class NativeAdViewManager implements AdViewManager
{

    private final NativeViewBinder mBinder;

    public NativeAdViewManager(NativeViewBinder binder)
    {
        mBinder = binder;
    }

    /**
     * Only native ads can reuse this manager, since its binder holds only native asset views.
     */
    @Override
    public boolean canReuse(AdType type)
    {
        return type == AdType.NATIVE;
    }

    @Override
    public void load(final Advertisement advertisement, final AdViewManagerListener listener)
    {
        // An ad the listener no longer accepts is dropped before any view is touched, so
        // onAdLoaded is not called for it.
        if (!listener.canShow(advertisement))
        {
            DevLogger.w("The native ad can no longer be shown");
            return;
        }

        setText(mBinder.getTitle(), advertisement.getTitle());
        setText(mBinder.getDescription(), advertisement.getDescription());
        setText(mBinder.getHighlightText(), advertisement.getHighlight());
        setText(mBinder.getCallToAction(), advertisement.getCallToAction());
        setText(mBinder.getExpirationText(), advertisement.getExpirationText());
        setImage(mBinder.getImage(), advertisement.getImageUrl());
        setImage(mBinder.getIcon(), advertisement.getIconUrl());

        final String clickUrl = advertisement.getClickUrl();
        // A null click URL sets a null listener, which removes any handler a previous ad left on
        // the reused container.
        View.OnClickListener onClick = clickUrl == null ? null : new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when that
                // context is not an Activity.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                listener.onAdLeftApplication();
            }
        };
        mBinder.getContainer().setOnClickListener(onClick);

        listener.onAdLoaded(advertisement, mBinder.getContainer());
    }

    @Override
    public void notifyVisualization()
    {
        DevLogger.i("Native ad visualization registered");
    }

    @Override
    public void release()
    {
        mBinder.getContainer().setOnClickListener(null);
    }

    private static void setText(TextView view, String text)
    {
        if (view != null)
            view.setText(text);
    }

    private static void setImage(ImageView view, String url)
    {
        // A missing URL clears the drawable so an earlier ad's image does not linger; a null view
        // is skipped.
        if (view != null && url != null)
            ImageViewDownloadManager.with(view.getContext()).load(url).into(view);
        else if (view != null)
            view.setImageDrawable(null);
    }

}
