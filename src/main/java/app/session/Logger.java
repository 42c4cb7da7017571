/*
 * Thin static forwarder to android.util.Log, so the library's debug and error lines all pass
 * through one place.
 */
package app.session;

import android.util.Log;

/**
 * The library's log lines, over android.util.Log.
 */
public class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
