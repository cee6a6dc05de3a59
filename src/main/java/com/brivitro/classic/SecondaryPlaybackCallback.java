package com.brivitro.classic;

final class SecondaryPlaybackCallback implements ItemCallback {
    private final Radio116842 r__secondary;
    private final AudioItem r_item;

    SecondaryPlaybackCallback(Radio116842 secondary, AudioItem item) {
        super();
        r__secondary = secondary;
        r_item = item;
    }

    @Override
    public final void onTrackLoaded(StreamInfo result) {
        r__secondary.playTrack(r_item, result);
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
                r__secondary.lastHtml = message;
                break;
            }
            default:
                break;
        }
    }
}
