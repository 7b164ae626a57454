package com.elnezo.cuebiqsdk.model.wrapper;

/**
 * The event part of an {@link EventRequest}.
 */
public class Event {
}
