package com.brivitro.classic;

/**
 * Receives the stream status of a live stream item (HtmlFetchTask) and remembers the URL on
 * certain errors.
 */
final class Radio116819ItemErrorCallback implements ItemCallback {

    /**
     * Outer instance.
     */
    final Radio116819 radio;

    /**
     * Current audio item.
     */
    final AudioItem item;

    Radio116819ItemErrorCallback(Radio116819 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo info) {
        this.radio.postTrackInfo(this.item, info);
    }

    /**
     * Only error codes -1 (no page) and -3 (bad page) record the URL in lastBadHtml, so the next
     * request for it shows the item without fetching. The fetch is over either way: dialog 3 closes
     * with the unable_to_get_track_info toast.
     */
    @Override
    public final void onError(String url, int errorCode) {
        if (errorCode == -1 || errorCode == -3) {
            this.radio.lastBadHtml = url;
        }
        this.radio.infoTask = null;
        this.radio.pendingItem = null;
        new Radio116819TrackErrorRunnable(this.radio).run();
    }
}
