/*
 * Handles the load result for one Radio116841 item. A loaded stream goes to playTrack together
 * with the stored item. For errors, codes -3 and -1 store their message in radio.lastHtml, and any
 * other code changes nothing.
 */
package com.brivitro.classic;

final class PrimaryPlaybackCallback implements ItemCallback {
    private final Radio116841 radio;
    private final AudioItem item;

    PrimaryPlaybackCallback(Radio116841 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamInfo result) {
        radio.playTrack(item, result);
    }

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
    }
}
