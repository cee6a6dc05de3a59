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
    public final void onLoaded(StreamInfo track) {
        // Metadata is handed to the activity together with the item this callback was built for.
        this.radio.postTrackInfo(this.item, track);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only error codes -1 and -3 record the URL in lastBad7Html, so it is not fetched again.
        switch (errorCode) {
            case -3:
            case -1: {
                this.radio.lastBad7Html = url;
            }
            break;
            default:
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        this.radio.trackInfoLoadTask = null;
        this.radio.pendingTrackItem = null;
        new Radio116817TrackErrorRunnable(this.radio).run();
    }
}
