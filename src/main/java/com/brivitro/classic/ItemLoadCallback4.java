package com.brivitro.classic;

/**
 * Callback for item loading
 */
final class ItemLoadCallback4 implements ItemCallback {

    final Radio116839 radio;
    final AudioItem item;

    ItemLoadCallback4(Radio116839 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Sends callback when item ready
     *
     * @param info StreamInfo
     */
    @Override
    public void onStreamReady(StreamInfo info) {
        // Passes the item and its resolved stream info to Radio116839; nothing is processed here.
        Radio116839.access$3500(radio, item, info);
    }

    @Override
    public void onError(String message, int errorCode) {
        String error = "onError: " + errorCode + " for: " + message;

        // Only error codes -3 and -1 keep the message; every other code is dropped without effect.
        switch (errorCode) {
            case -3:
            case -1:
                //Save item for processing
                this.radio.lastBad7Html = message;
                break;

            default:
                break;
        }
    }
}
