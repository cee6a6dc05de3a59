package com.brivitro.classic;

/**
 * Callback for item loading
 */
final class ItemLoadListener implements ItemCallback {

    final Radio116840 radio;
    final AudioItem item;

    ItemLoadListener(Radio116840 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Sends callback when item ready
     *
     * @param info StreamInfo
     */
    @Override
    public void onLoaded(StreamInfo info) {
        // Passes the item and its resolved stream info to Radio116840; nothing is processed here.
        radio.loadTrackInfo(this.item, info);
    }

    @Override
    public void onError(String message, int errorCode) {
        String error = "onError: " + errorCode + " for: " + message;

        // Only error codes -3 and -1 keep the message; every other code is dropped without effect.
        switch (errorCode) {
            case -3:
            case -1:
                //Save item for processing
                this.radio.lastBadHtml = message;
                break;

            default:
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        this.radio.currentTask = null;
        this.radio.pendingItem = null;
        new TrackInfoErrorRunnable6(this.radio).run();
    }
}
