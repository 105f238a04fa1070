/*
 * Sends the app's log output to Android logcat, using the fixed "memberapp" tag or a tag passed by
 * the caller. Each logging method first checks the shared _logEnabled switch. The string-based
 * methods catch any exception thrown while logging and print its stack trace, so a logging failure
 * does not reach the caller. Exceptions handed in for logging are printed as stack traces instead
 * of going through logcat.
 */
package se.jalvadex.log;

public final class Log {
    public final static String tag = "memberapp";
    /**
     * Private and never reassigned in this class, so it stays true and logging is always on.
     */
    private static boolean _logEnabled = true;

    /**
     * Lets LogHelper skip building a message when logging is off.
     */
    public static boolean enabled() {
        return _logEnabled;
    }

    /**
     * Behaves exactly like i(String): an info-level entry under the default tag.
     */
    public static void content(final String msg) {
        try {
            if (!_logEnabled)
                return;
            android.util.Log.i(tag, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void i(final String msg) {
        try {
            if (!_logEnabled)
                return;
            android.util.Log.i(tag, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void i(final Exception ex) {
        if (!_logEnabled)
            return;
        ex.printStackTrace();
    }

    /**
     * A null helper throws a NullPointerException inside the try, which is caught and printed.
     */
    public static void i(final LogHelper logHelper) {
        try {
            if (!_logEnabled)
                return;
            i(logHelper.getLog());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void v(final String tag, final String msg) {
        try {
            if (!_logEnabled)
                return;
            android.util.Log.v(tag, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void e(final String tag, final String msg) {
        try {
            if (!_logEnabled)
                return;
            android.util.Log.e(tag, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void e(final String tag, final String msg, Throwable tr) {
        try {
            if (!_logEnabled)
                return;
            android.util.Log.e(tag, msg, tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void ex(Exception ex) {
        if (!_logEnabled)
            return;
        ex.printStackTrace();
    }
}
