/*
 * Handles the stream load result for one Radio116842 item: a success is passed with the item to
 * postTrackInfo, and an error ends the fetch as described on onError.
 */
package com.brivitro.classic;

final class SecondaryPlaybackCallback implements ItemCallback {
    private final Radio116842 radio;
    private final AudioItem item;

    SecondaryPlaybackCallback(Radio116842 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo result) {
        // The stored item travels with the result, so the info shown belongs to the item that was
        // requested.
        Radio116842.postTrackInfo(radio, item, result);
    }

    /**
     * Codes -3 and -1 keep the message in lastHtml. The fetch is over either way: dialog 3 closes
     * with the unable_to_get_track_info toast.
     */
    @Override
    public final void onError(String message, int code) {
        String logMessage = "onError: " + code + " for: " + message;

        switch (code) {
            case -3:
            case -1: {
                radio.lastHtml = message;
                break;
            }
            default:
                break;
        }

        // The task and the pending item are cleared before the toast runs.
        Radio116842.clearMetadataTask(radio);
        Radio116842.clearCurrentItem(radio);
        // The runnable is called directly, not posted, so it runs on whatever thread delivers
        // onError.
        new SecondaryToastErrorRunnable(radio).run();
    }
}
