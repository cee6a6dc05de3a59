package com.brivitro.classic;

/**
 * Formats playback positions for the elapsed-time text.
 */
public final class TimeFormatter {
    /**
     * Milliseconds as minutes and two-digit seconds: 0 gives "0:00", 65000 gives "1:05" and an
     * hour gives "60:00". Callers turn a position of -1 into "0:00" themselves.
     */
    public static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
}
