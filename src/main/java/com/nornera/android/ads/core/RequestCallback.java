package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdRequestWrapper;

/**
 * One ad request and what hears its answer, on the main thread: the config first, then the ad or
 * an error.
 *
 * @param <T> the loaded ad
 * @param <C> the loaded config
 */
public abstract class RequestCallback<T, C> {

    private final Context mContext;
    private final AdRequestWrapper mRequest;

    public RequestCallback(Context context, AdRequestWrapper request) {
        mContext = context;
        mRequest = request;
    }

    public Context getContext() {
        return mContext;
    }

    public AdRequestWrapper getRequest() {
        return mRequest;
    }

    public abstract void onError(AdError error);

    public abstract void onConfigLoaded(C config);

    public abstract void onSuccess(T result);
}
