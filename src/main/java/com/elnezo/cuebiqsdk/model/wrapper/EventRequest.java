/*
 * Holds the auth, device, event and location of one event request as a mutable bean. The nested
 * Builder gathers the same four values, and build() copies them through the setters into a new
 * instance, so any value never set stays null.
 */
package com.elnezo.cuebiqsdk.model.wrapper;

import android.location.Location;

/**
 * A bean holding the information of an event request.
 */

public class EventRequest {

    private Auth mAuth;
    private Device mDevice;
    private Event mEvent;
    /**
     * Stored as given, not copied, so later changes to the passed Location object show through
     * getLocation().
     */
    private Location mLocation;

    public Auth getAuth() {
        return mAuth;
    }

    public Device getDevice() {
        return mDevice;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setAuth(Auth auth) {
        mAuth = auth;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public void setEvent(Event event) {
        mEvent = event;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    /**
     * Each setter returns this so calls chain; build() may be called repeatedly, giving a separate
     * request each time that holds the same object references.
     */
    public final static class Builder {

        private Auth mAuth;
        private Device mDevice;
        private Event mEvent;
        private Location mLocation;

        public EventRequest build() {
            EventRequest request = new EventRequest();
            request.setAuth(mAuth);
            request.setDevice(mDevice);
            request.setEvent(mEvent);
            request.setLocation(mLocation);
            return request;
        }

        public Builder setAuth(Auth auth) {
            mAuth = auth;
            return this;
        }

        public Builder setDevice(Device device) {
            mDevice = device;
            return this;
        }

        public Builder setEvent(Event event) {
            mEvent = event;
            return this;
        }

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

    }

}
