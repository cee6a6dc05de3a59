package com.brivitro.classic;

final class PrimaryPlaybackCallback implements ItemCallback {
    private final Radio116841 r__primary;
    private final AudioItem r_item;

    PrimaryPlaybackCallback(Radio116841 primary, AudioItem item) {
        super();
        r__primary = primary;
        r_item = item;
    }

    @Override
    public final void onTrackLoaded(StreamInfo result) {
        r__primary.playTrack(r_item, result);
    }

    /**
     * Codes -3 and -1 keep the message in lastHtml; other codes change nothing.
     */
    @Override
    public final void onError(String message, int code) {
        String logMessage = "onError: " + code + " for: " + message;

        switch (code) {
            case -3:
            case -1: {
                r__primary.lastHtml = message;
                break;
            }
            default:
                break;
        }
    }
}
