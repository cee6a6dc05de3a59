/*
 * Handles the stream-info fetch for one item of a Radio116828 screen: a result goes to
 * postTrackInfo, and an error ends the fetch and shows the failure toast.
 */
package com.brivitro.classic;

final class ItemLoadCallback implements ItemCallback {
    final Radio116828 radio;
    final AudioItem item;

    ItemLoadCallback(Radio116828 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo result) {
        radio.postTrackInfo(item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;

        switch (errorCode) {
            // Only codes -1 and -3 store the URL in lastBad7Html; every other code leaves it
            // unchanged.
            case -1:
            case -3:
                radio.lastBad7Html = url;
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.pendingItem = null;
        new TrackInfoErrorRunnable4(radio).run();
    }
}
