package com.brivitro.classic;

/**
 * A track-info task held by a station screen until it is cancelled or delivers. AsyncTask's own
 * cancel(boolean) implements it.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
