package com.solrarel.youappi_bridge;

/** Implemented by Unity's C# side: receives the YouAPPi SDK's log lines. */
public interface ILoggingListener {
    void log(String tag, String message);
}
