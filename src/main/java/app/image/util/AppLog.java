/*
 * Writes messages to Logcat under the tag "d", applying String.format only when arguments are
 * given and appending a throwable's stack trace when one is passed; debug output is dropped unless
 * enabled is set.
 */
package app.image.util;

import android.util.Log;

public final class AppLog {

    public static volatile boolean enabled;


    public static void log(int priority, Throwable error, String message, Object... args) {
        if (args.length > 0) message = String.format(message, args);

        if (error != null) {
            // With a throwable and no message, the throwable's own message becomes the text.
            if (message == null) message = error.getMessage();
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(error));
        }
        Log.println(priority, "d", message);
    }

    public static void debug(String message, Object... args) {
        if (AppLog.enabled) AppLog.log(Log.DEBUG, null, message, args);
    }

    public static void warn(String message, Object... args) {
        AppLog.log(Log.WARN, null, message, args);
    }

    public static void logException(Throwable throwable) {
        AppLog.log(Log.ERROR, throwable, null, new Object[0]);
    }

    public static void error(String message, Object... args) {
        AppLog.log(Log.ERROR, null, message, args);
    }

}
