package com.elnezo.cuebiqsdk.model.wrapper;

/**
 * The auth part of an {@link EventRequest}.
 */
public class Auth {
}
