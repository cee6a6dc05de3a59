/*
 * Receives the result of a track fetch for one item: a load is passed to loadTrackInfo, and an
 * error ends the fetch and shows the unavailable-info toast.
 */
package com.brivitro.classic;

final class TrackCallback implements ItemCallback {
    final Radio116830 radio;
    final AudioItem item;

    TrackCallback(Radio116830 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        radio.loadTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String s, int errorCode) {
        String message = "onError: " + errorCode + " for: " + s;
        // Codes -3 and -1 keep s in lastHtml; any other code, such as -2, leaves lastHtml as it
        // was.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = s;
                break;
            default:
                break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        // run() is called directly, so the toast is shown on whatever thread delivers onError.
        new InfoUnavailableToast(radio).run();
    }
}
