package com.brivitro.classic;

/**
 * Receives the stream metadata of an audio item and remembers the URL on
 * certain errors.
 */
final class Radio116817ItemErrorCallback implements PlaybackListener {
    /**
     * Outer instance.
     */
    final Radio116817 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    /**
     * C'tor.
     */
    Radio116817ItemErrorCallback(Radio116817 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onPlaybackResult(StreamMetadata track) {
        // Metadata is handed to the activity together with the item this callback was built for.
        this.radio.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        final String message = "onError: " + errorCode + " for: " + url;
        // Only error codes -1 and -3 record the URL in lastBad7Html; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1: {
                this.radio.lastBad7Html = url;
            }
            break;
            default:
                break;
        }
    }
}
