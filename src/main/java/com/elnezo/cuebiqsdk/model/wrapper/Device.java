package com.elnezo.cuebiqsdk.model.wrapper;

/**
 * The device part of an {@link EventRequest}.
 */
public class Device {
}
