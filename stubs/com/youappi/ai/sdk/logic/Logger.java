// Stand-in for the YouAPPi ad SDK's logger: only the listener that receives its log lines.
package com.youappi.ai.sdk.logic;

public class Logger {
    public interface LogListener {
        void log(String tag, String message);
    }
}
