/*
 * Relays the outcome of one item's stream lookup to the activity. On success, showTrackInfo
 * receives the item and its stream info. On failure, codes -1 and -3 keep the message in
 * lastBad7Html, and every code ends the pending fetch and shows the error toast.
 */
package com.brivitro.classic;

final class Radio116835PlaybackListener implements ItemCallback {
    final Radio116835 radio;
    final AudioItem item;

    Radio116835PlaybackListener(Radio116835 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamInfo info) {
        radio.showTrackInfo(item, info);
    }

    @Override
    public void onError(String message, int newIndex) {
        String errorText = "onError: " + newIndex + " for: " + message;
        switch (newIndex) {
            case -1: {
                radio.lastBad7Html = message;
                break;
            }
            case -3: {
                radio.lastBad7Html = message;
                break;
            }
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
        new Radio116835TrackErrorRunnable(radio).run();
    }
}
