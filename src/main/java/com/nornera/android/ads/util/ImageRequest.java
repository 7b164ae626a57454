/*
 * Describes one image load into an ImageView: the url, size limits, placeholder and error
 * drawables, memory cache use and an optional listener. Instances come from
 * ImageViewDownloadManager.with, and each fluent setter returns the same request. into hands the
 * filled request to ImageViewDownloadManager.downloadAndSet, which reads these fields through the
 * package-private getters.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.communication.interfaces.RequestListener;

public class ImageRequest
{

    private static final boolean DEFAULT_SHOW_ERROR = false;

    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;

    private Context mContext;

    private String mUrl = null;

    private boolean mMemoryCacheEnable;

    private Drawable mPlaceholderDrawable = null;

    private Drawable mErrorDrawable = null;

    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;

    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;

    private int mMaxWidth;

    private int mMaxHeight;

    private ImageView mTarget;

    private RequestListener<Void> mListener = null;

    /**
     * Memory caching starts enabled, and both size limits default to the display size in pixels,
     * e.g. 1080 by 1920 on such a screen. With a null context there is no display to ask, so the
     * limits are Integer.MAX_VALUE.
     */
    ImageRequest(Context context)
    {
        mContext = context;
        mMemoryCacheEnable = true;

        if (context != null)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            mMaxWidth = displayMetrics.widthPixels;
            mMaxHeight = displayMetrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    public ImageRequest errorDrawable(Drawable errorDrawable)
    {
        mErrorDrawable = errorDrawable;
        return this;
    }

    protected Context getContext()
    {
        return mContext;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    @Nullable
    protected RequestListener<Void> getListener()
    {
        return mListener;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    /**
     * load must be called first: with a null url, the equals call in downloadAndSet throws, and
     * that method reports the error and returns false. Returns true only when a new bitmap request
     * was created. A memory cache hit, or the same url already loading on this view, gives false.
     */
    public boolean into(@NonNull ImageView target)
    {
        mTarget = target;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }

    public ImageRequest listener(RequestListener<Void> listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Rejects null, empty and whitespace-only urls such as "  " with IllegalArgumentException. An
     * accepted url is stored untrimmed.
     */
    public ImageRequest load(String url)
    {
        if (url == null || url.trim().length() == 0)
            throw new IllegalArgumentException("Url must not be empty.");

        this.mUrl = url;
        return this;
    }

    public ImageRequest maxHeight(int height)
    {
        mMaxHeight = height;
        return this;
    }

    public ImageRequest maxWidth(int width)
    {
        mMaxWidth = width;
        return this;
    }

    public ImageRequest memoryCacheEnable(boolean memoryCacheEnable)
    {
        mMemoryCacheEnable = memoryCacheEnable;
        return this;
    }

    public ImageRequest placeholderDrawable(Drawable placeholderDrawable)
    {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    /**
     * The error drawable is applied on failure only when this is true. With true and no
     * errorDrawable, the view is cleared and left fully opaque.
     */
    public ImageRequest showErrorImage(boolean showErrorImage)
    {
        mShowErrorImage = showErrorImage;
        return this;
    }

    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage)
    {
        mShowPlaceholderImage = showPlaceholderImage;
        return this;
    }

}
