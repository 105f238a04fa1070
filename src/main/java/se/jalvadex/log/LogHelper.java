/*
 * Defers building a log message until the shared Log switch allows it.
 */
package se.jalvadex.log;

public abstract class LogHelper  {
    public String getLog() {
        if (Log.enabled())
            return logValue();
        return null;
    }

    public abstract String logValue();
}
