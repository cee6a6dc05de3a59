package com.brivitro.classic;

/**
 * Receives the stream metadata of an audio item and remembers the URL on
 * certain errors.
 */
final class Radio116818ItemErrorCallback implements ItemCallback {
    /**
     * Outer instance.
     */
    final Radio116818 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    /**
     * C'tor.
     */
    Radio116818ItemErrorCallback(Radio116818 radio, AudioItem item) {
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
        // Only error codes -1 and -3 record the URL in lastBadHtml; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1: {
                this.radio.lastBadHtml = url;
            }
            break;
            default:
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        this.radio.infoTask = null;
        this.radio.trackInfoItem = null;
        new Radio116818TrackErrorRunnable(this.radio).run();
    }
}
