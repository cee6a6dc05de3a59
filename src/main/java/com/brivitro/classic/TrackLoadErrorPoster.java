package com.brivitro.classic;

/**
 * Opens dialog 2 with only the item's title and description, as TrackLoadCallback does for a null
 * result. Artist, album, year and shoutcast are blanked so that stale values never show.
 */
final class TrackLoadErrorPoster implements Runnable {
    final Radio116822 activity;
    final AudioItem item;

    TrackLoadErrorPoster(Radio116822 radio116822, AudioItem audioitem) {
        activity = radio116822;
        item = audioitem;
    }

    @Override
    public void run() {
        new TrackLoadCallback(activity, item).onTrackInfo(null);
    }
}
