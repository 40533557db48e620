package utility;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log at the given priority (Log.VERBOSE to Log.ASSERT;
 * lower values are logged as VERBOSE).
 */
public class AndroidLogger {

    public static void log(int level, String tag, String msg) {
        Log.println(Math.max(level, Log.VERBOSE), tag, msg);
    }

    public static void error(int level, String tag, String msg) {
        log(level, tag, msg);
    }

    public static void error(int level, String tag, String msg, Throwable throwable) {
        log(level, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }
}
