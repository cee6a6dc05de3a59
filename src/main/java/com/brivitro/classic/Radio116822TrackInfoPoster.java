/*
 * Holds an item and its stream info until run closes dialog 3, fills the track fields through
 * Radio116822's static helpers and opens dialog 2.
 */
package com.brivitro.classic;

/**
 * Shows dialog 2 from the loaded stream info.
 */
final class Radio116822TrackInfoPoster implements Runnable {
    final Radio116822 activity;
    final AudioItem item;
    final StreamInfo info;

    Radio116822TrackInfoPoster(Radio116822 radio116822, AudioItem audioitem, StreamInfo streamInfo) {
        activity = radio116822;
        item = audioitem;
        info = streamInfo;
    }

    @Override
    public void run() {
        activity.removeDialog(3);
        Radio116822.fillTrackInfo(activity, item, info);
        Radio116822.resetTrackInfoScroll(activity);
        // Set before showDialog, so the flag already holds once dialog 2 opens.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
