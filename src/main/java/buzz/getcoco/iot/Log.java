package buzz.getcoco.iot;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logging through java.util.logging at FINE, so a normal run prints nothing.
 */
final class Log {
    private static final Logger LOGGER = Logger.getLogger("buzz.getcoco.iot");

    static void d(String tag, String msg) {
        LOGGER.log(Level.FINE, tag + ": " + msg);
    }

    static void d(String tag, String msg, Throwable throwable) {
        LOGGER.log(Level.FINE, tag + ": " + msg, throwable);
    }
}
