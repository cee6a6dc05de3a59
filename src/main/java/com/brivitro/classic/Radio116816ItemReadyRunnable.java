package com.brivitro.classic;

/**
 * Shows dialog 2 with only the item's title and URL. Every other track field is blanked rather
 * than left from a previous track.
 */
final class Radio116816ItemReadyRunnable implements Runnable {

    final Radio116816 radio;
    final AudioItem item;

    Radio116816ItemReadyRunnable(Radio116816 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio116816.clearRefreshState(radio);
        Radio116816.updatePlayPauseButtons(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackUrl = item.getUrl();
        Radio116816.updateNowPlaying(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
