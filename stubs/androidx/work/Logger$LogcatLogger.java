// Stand-in for WorkManager's logcat logger (androidx.work), which Maven Central does not serve; it logs through android.util.Log.
package androidx.work;

import android.util.Log;

public class Logger$LogcatLogger {
    private static final Logger$LogcatLogger INSTANCE = new Logger$LogcatLogger();

    public static Logger$LogcatLogger get() {
        return INSTANCE;
    }

    /**
     * Logs every call; WorkManager's logger drops messages below its set logging level.
     */
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void info(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
