/*
 * Keeps one last-accepted time for the whole app, so a tap anywhere blocks every other debounced
 * tap for the interval.
 */
package io.flutter.plugins.util;

/**
 * Debounce for taps that start requests or screens.
 */
public class ClickUtil {

    private static final long DEFAULT_INTERVAL = 1000;

    /**
     * Set when a cloud-phone screen opens.
     */
    public static boolean isClickCloudPhone = false;

    private static long sLastClickTime = 0;

    /**
     * @return true, and records the time, when at least one second has passed since the last
     * accepted click; false otherwise.
     */
    public static boolean validClick() {
        return validClick(DEFAULT_INTERVAL);
    }

    /**
     * @return true, and records the time, when at least {@code interval} ms have passed since the
     * last accepted click; false otherwise.
     */
    public static synchronized boolean validClick(long interval) {
        long now = System.currentTimeMillis();
        // Suppose the last accepted click was at 10000 ms. A click at 10999 fails, and one at
        // 11000 passes and becomes the new mark. Rejected clicks never move the mark.
        if (now - sLastClickTime < interval) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
