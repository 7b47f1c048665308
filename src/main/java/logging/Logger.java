package logging;

import android.util.Log;

/**
 * Writes the library parts' messages to logcat.
 */
public class Logger {
    private static final String TAG = "Protecthor";
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void verbose(String message) {
        Log.v(TAG, message);
    }
}
