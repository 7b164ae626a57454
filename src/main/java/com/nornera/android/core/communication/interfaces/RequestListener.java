package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

/** Hears the end of a request: its result, or the error that stopped it. */
public interface RequestListener<T> {

    void onRequestFinished(T result);

    void onRequestFailed(NorneRaException exception);
}
