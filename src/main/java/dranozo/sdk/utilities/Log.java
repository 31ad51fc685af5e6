/*
 * Wraps android.util.Log with a fixed tag and three level switches fixed at construction, so each
 * call either forwards its message or drops it.
 */
package dranozo.sdk.utilities;

/**
 * The SDK's log: writes to android.util.Log under one tag, each level on unless switched off.
 */
public class Log {
    private final String tag;
    private final boolean debug;
    private final boolean info;
    private final boolean error;

    public Log(String tag) {
        // Every level on.
        this(tag, true, true, true);
    }

    public Log(String tag, boolean debug, boolean info, boolean error) {
        this.tag = tag;
        this.debug = debug;
        this.info = info;
        this.error = error;
    }

    public void debug(String message) {
        if (debug) android.util.Log.d(tag, message);
    }

    public void info(String message) {
        if (info) android.util.Log.i(tag, message);
    }

    public void error(String message) {
        if (error) android.util.Log.e(tag, message);
    }

    /**
     * Passes the throwable along, so its stack trace is logged too.
     */
    public void error(String message, Throwable throwable) {
        if (error) android.util.Log.e(tag, message, throwable);
    }
}
