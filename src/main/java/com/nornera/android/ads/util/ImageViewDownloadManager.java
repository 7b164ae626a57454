/*
 * Loads bitmaps from urls into ImageViews through a shared memory cache, keeping per-view state in
 * View tags: the current url, the user listener, the in-flight request and its internal listener.
 * with creates an ImageRequest whose into calls downloadAndSet. That method cancels the view's
 * previous load, tags the new one, and either sets a large-enough cached bitmap at once or builds
 * a request through BitmapRequestFactory. BitmapRequestListener then drops stale results by
 * comparing the view's url tag, caches the bitmap, sets it on the main thread and notifies the
 * tagged user listener.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.core.BitmapRequestFactory;
import com.nornera.android.core.Environment;
import com.nornera.android.core.R;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ThreadPool;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ImageViewDownloadManager
{

    /**
     * These are keys for the View tags holding per-view load state. View.setTag(int, Object)
     * accepts only application resource ids as keys, so the static block assigns R.id values.
     */
    private static final int TAG_KEY_PLACEHOLDER;

    private static final int TAG_KEY_URL;

    private static final int TAG_KEY_USER_LISTENER;

    private static final int TAG_KEY_IS_RECYCLED;

    private static final int TAG_KEY_REQUEST;

    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER;

    private static final String TAG = Logger.makeTag(ImageViewDownloadManager.class);

    static
    {
        TAG_KEY_URL = R.id.ilm_private_id_url;
        TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
        TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
        TAG_KEY_REQUEST = R.id.ilm_private_id_request;
        TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
        TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;
    }

    /**
     * Stops the view's previous load in two ways. The network request is cancelled on a background
     * thread, and its internal listener is flagged at once, so a result that arrives before the
     * cancel takes effect is ignored. Any failure here is swallowed so the new load can still
     * start.
     */
    private static void cancelPotentialDownload(@NonNull final ImageView view)
    {
        try
        {
            final Request request = (Request) view.getTag(TAG_KEY_REQUEST);
            if (request != null)
                ThreadPool.executeInBackground(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        request.cancel();
                    }
                });

            BitmapRequestListener previousListener = (BitmapRequestListener) view.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if (previousListener != null)
                previousListener.cancel();
        }
        catch (Throwable ignore)
        {
        }
    }

    /**
     * Allows you to clear you application memory cache.
     */
    public static void clearMemoryCache()
    {
        MemoryCache.clear();
    }

    /**
     * On the main thread, shows the error drawable at full opacity when the request asked for it,
     * and otherwise makes the view transparent. If setting the drawable throws, the view is hidden
     * as well.
     */
    private static void displayErrorPlaceholderIfExists(@NonNull final ImageRequest request)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ImageView imageView = request.getImageView();
                    if (request.hasErrorImage())
                    {
                        imageView.setImageDrawable(request.getErrorDrawable());
                        showImageView(imageView, false);
                    }
                    else
                    {
                        hideImageView(request.getImageView(), false);
                    }
                }
                catch (Throwable ignore)
                {
                    hideImageView(request.getImageView(), false);
                }
            }
        });
    }


    /**
     * Sets the placeholder and makes the view opaque on the main thread. A null placeholder leaves
     * the view empty but visible.
     */
    private static void displayInProgressPlaceholder(
            @NonNull final ImageView view,
            final Drawable placeholder)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    view.setImageDrawable(placeholder);
                    showImageView(view, false);
                }
                catch (Throwable ignore)
                {
                    hideImageView(view, false);
                }
            }
        });
    }

    /**
     * Order matters here: the old load is cancelled before the new url and user listener are
     * tagged, so a late result from the old load fails the url check in deliverBitmap. Any
     * throwable, such as one caused by a null url, is reported to CriticalErrorManager and
     * answered with false.
     */
    static boolean downloadAndSet(@NonNull final ImageRequest request)
    {
        try
        {
            final ImageView imageView = request.getImageView();
            final String url = request.getUrl();

            final RequestListener<Void> listener = request.getListener();

            // The url tag is cleared when a bitmap is delivered, downloaded or from the cache, or
            // the download fails, so a matching tag means this url is still loading.
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                // we have exactly the same task in progress
                return false;
            }
            else
            {
                // Clears the old image and remeasures the view with an unspecified size on the
                // main thread before any placeholder is shown.
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        imageView.setImageDrawable(null);
                        imageView.measure(0, 0);
                        if (request.hasPlaceholderImage())
                            displayInProgressPlaceholder(imageView, request.getPlaceholderDrawable());
                    }
                });

                // cancel any previous download still running for this view
                cancelPotentialDownload(imageView);

                // set the current url (internal)
                saveUrl(imageView, url);

                // set the user listener (will be notified as well)
                saveUserListener(imageView, listener);

                savePlaceholderIfNecessary(imageView);

                // check if the bitmap is cached in the memory
                Bitmap cachedBitmap = null;
                if (request.isMemoryCacheEnabled())
                    cachedBitmap = MemoryCache.getInstance(request.getContext()).get(url);
                // A cached bitmap is used only if it is at least as large as the view's measured
                // size. For example, a 200x100 bitmap serves a 150x100 view but not a 300x100 one,
                // which gets a new request instead.
                if (cachedBitmap != null && (cachedBitmap.getWidth() >= imageView.getMeasuredWidth()) && (cachedBitmap.getHeight() >= imageView.getMeasuredHeight()))
                {
                    // yes it is cached. Show and finish.
                    imageView.setTag(TAG_KEY_URL, null);
                    imageView.setImageBitmap(cachedBitmap);
                    // On a cache hit, the bitmap is set and the user listener called directly on
                    // the calling thread. Completed requests instead notify the user listener
                    // through the main thread.
                    if (listener != null)
                        listener.onRequestFinished(null);

                    return false;
                }
                else
                {
                    // not cached. Create request and run it
                    final BitmapRequestListener internListener = new BitmapRequestListener(request, url);
                    // Tagged before the request is created, so cancelPotentialDownload can flag
                    // this listener when the next load starts on the view.
                    imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, internListener);

                    Request bitmapRequest = BitmapRequestFactory.createRequest(
                            request.getContext(),
                            url,
                            internListener,
                            url,
                            request.getImageView(),
                            request.getMaxWidth(),
                            request.getMaxHeight());

                    // Kept so the next load on this view can cancel this request.
                    imageView.setTag(TAG_KEY_REQUEST, bitmapRequest);

                    return true;
                }
            }
        }
        catch (Throwable e)
        {
            // Unhandled exception
            CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
            return false;
        }
    }

    /**
     * Animated hiding cancels any running fade before fading to transparent; otherwise alpha is
     * set to 0 at once. The view keeps its place in the layout and is only invisible.
     */
    private static void hideImageView(ImageView imageView, boolean animated)
    {
        if (animated)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            animator.alpha(0.0f).start();
        }
        else
        {
            imageView.setAlpha(0.0f);
        }
    }

    /**
     * The user listener is read from the view's tag when the runnable runs, so it belongs to
     * whichever load last tagged that view at that moment.
     */
    private static void notifyRequestFailure(@NonNull final ImageView view, final NorneRaException exception)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                //noinspection unchecked
                RequestListener<Void> userListener = (RequestListener<Void>) view.getTag(TAG_KEY_USER_LISTENER);
                if (userListener != null)
                    userListener.onRequestFailed(exception);
            }
        });
    }

    /**
     * As with failures, the listener is taken from the view's tag on the main thread. It is called
     * with null because the load produces no value.
     */
    private static void notifyRequestFinished(@NonNull final ImageView view)
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                //noinspection unchecked
                RequestListener<Void> userListener = (RequestListener<Void>) view.getTag(TAG_KEY_USER_LISTENER);
                if (userListener != null)
                    userListener.onRequestFinished(null);
            }
        });
    }

    /**
     * The recycled tag is set on the first call for a view, so later calls skip this step. The
     * drawable shown at that first call is stored under the placeholder tag as its ConstantState.
     * Errors are swallowed so that loading continues.
     */
    private static void savePlaceholderIfNecessary(@NonNull ImageView imageView)
    {
        try
        {
            boolean isRecycled = imageView.getTag(TAG_KEY_IS_RECYCLED) != null;
            if (!isRecycled)
            {
                imageView.setTag(TAG_KEY_IS_RECYCLED, true);
                Drawable drawableToSave = imageView.getDrawable();
                if (drawableToSave != null)
                    imageView.setTag(TAG_KEY_PLACEHOLDER, drawableToSave.getConstantState());
            }
        }
        catch (Throwable ignore)
        {
        }
    }

    private static void saveUrl(@NonNull ImageView view, @NonNull String url)
    {
        view.setTag(TAG_KEY_URL, url);
    }

    private static void saveUserListener(
            @NonNull ImageView view,
            @Nullable RequestListener<Void> userListener)
    {
        view.setTag(TAG_KEY_USER_LISTENER, userListener);
    }

    /**
     * In the case you want to change the default max size of your application memory cache use this
     * method to update it.
     *
     * @param maxSize The new maximum value of the memory cache.
     */
    public static void setMaxMemoryCacheSize(int maxSize)
    {
        MemoryCache.setMaxMemorySize(maxSize);
    }

    /**
     * Animated showing cancels any fade in progress and fades in from fully transparent to opaque;
     * otherwise alpha jumps to 1.
     */
    private static void showImageView(@NonNull ImageView imageView, boolean animated)
    {
        if (animated)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();

            imageView.setAlpha(0.0f);
            animator.alpha(1.0f).start();
        }
        else
        {
            imageView.setAlpha(1.0f);
        }
    }

    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Receives the outcome of one bitmap request for one view and url, and turns it into view
     * updates and user listener calls.
     */
    private static class BitmapRequestListener implements RequestListener<Bitmap>
    {

        private final ImageRequest imageRequest;

        private final String url;

        /**
         * Set by cancelPotentialDownload when a newer load starts on the view. It is checked on
         * delivery and again inside the main-thread runnable, so a cancel that lands between the
         * two still keeps the old bitmap off the view.
         */
        private boolean cancelled;

        BitmapRequestListener(ImageRequest imageRequest, String url)
        {
            this.imageRequest = imageRequest;
            this.url = url;
            this.cancelled = false;
        }

        private void cancel()
        {
            cancelled = true;
        }

        public void deliverBitmap(final Bitmap bitmap)
        {
            if (cancelled)
                return;

            try
            {
                final ImageView imageView = this.imageRequest.getImageView();
                boolean imageViewIsNull = imageView == null;
                boolean urlIsNull = !imageViewIsNull && imageView.getTag(TAG_KEY_URL) == null;
                boolean currentUrlIsDifferentFromThisOne = !imageViewIsNull && !urlIsNull && !imageView.getTag(TAG_KEY_URL).equals(url);
                // The result is dropped in three cases: the request has no view, a finished load
                // cleared the url tag, or a newer load tagged another url. For example, a result
                // for url A arriving after into was called with url B is dropped.
                if (imageViewIsNull || urlIsNull || currentUrlIsDifferentFromThisOne)
                {
                    // A new download has taken place. The user has started a new task for this ImageView.
                    return;
                }

                // set null the controller tag to identify ImageViews that download has finished
                imageView.setTag(TAG_KEY_URL, null);

                // save the bitmap in the memory cache
                if (this.imageRequest.isMemoryCacheEnabled())
                    MemoryCache.getInstance(this.imageRequest.getContext()).put(this.url, bitmap);

                // The url tag is cleared and the bitmap cached on the delivering thread; only
                // setting the bitmap and notifying move to the main thread.
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (cancelled)
                            return;

                        try
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                        catch (Throwable e)
                        {
                            Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: "
                                    + NorneRaException.getFormattedMessage(e));
                            displayErrorPlaceholderIfExists(imageRequest);
                        }
                        // Runs even when setting the bitmap failed, so the user listener receives
                        // onRequestFinished after the error placeholder is shown.
                        notifyRequestFinished(imageView);
                    }
                });
            }
            catch (Throwable e)
            {
                // Unhandled exception
                final ImageView imageView = this.imageRequest.getImageView();
                // Any error before the main-thread step shows the error placeholder, sends
                // onRequestFailed to the user listener and notifies CriticalErrorManager. This
                // happens only when the request has a view.
                if (imageView != null)
                {
                    displayErrorPlaceholderIfExists(this.imageRequest);
                    notifyRequestFailure(
                            imageView,
                            new NorneRaException("Unhandled error in ImageView loading", e));
                    CriticalErrorManager.notifyError(TAG, e, Environment.CoreModulesManager.SDK, true);
                }
            }
        }

        /**
         * Only NorneRaUnhandledException is sent to CriticalErrorManager. Every failure still
         * shows the error placeholder, when one is set, and notifies the user listener on the main
         * thread.
         */
        @Override
        public void onRequestFailed(NorneRaException exception)
        {
            // A cancelled listener leaves the view and the user listener untouched, because a
            // newer load now owns them.
            if (cancelled)
                return;

            if (exception instanceof NorneRaUnhandledException && this.imageRequest != null)
                CriticalErrorManager.notifyError(TAG, exception, Environment.CoreModulesManager.SDK, true);

            if (this.imageRequest != null)
            {
                // Cleared as on delivery, so the same url can be loaded again to retry.
                this.imageRequest.getImageView().setTag(TAG_KEY_URL, null);
                displayErrorPlaceholderIfExists(this.imageRequest);
                notifyRequestFailure(this.imageRequest.getImageView(), exception);
            }
        }

        @Override
        public void onRequestFinished(Bitmap bitmap)
        {
            // Success takes the same path as deliverBitmap, including its cancel and stale-url
            // checks.
            deliverBitmap(bitmap);
        }
    }

}
