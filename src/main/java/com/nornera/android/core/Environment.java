package com.nornera.android.core;

/** Where the SDK runs. */
public final class Environment {

    private Environment() {
    }

    /** The SDK's modules, named when an error is reported. */
    public enum CoreModulesManager {
        SDK
    }
}
