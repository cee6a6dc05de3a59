/*
 * Relays the result of a stream lookup for one item to the activity. Success passes the stream
 * info to postTrackInfo. Failure ends the pending fetch and shows the error toast, and codes -1
 * and -3 also keep the message in lastBadHtml.
 */
package com.brivitro.classic;

final class Radio116834PlaybackListener implements ItemCallback {
    final Radio116834 radio;
    final AudioItem item;

    Radio116834PlaybackListener(Radio116834 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onLoaded(StreamInfo info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public void onError(String message, int newIndex) {
        String errorText = "onError: " + newIndex + " for: " + message;
        switch (newIndex) {
            case -1: {
                radio.lastBadHtml = message;
                break;
            }
            case -3: {
                radio.lastBadHtml = message;
                break;
            }
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        new Radio116834TrackErrorRunnable(radio).run();
    }
}
