/*
 * Receives the result of loading stream info for one item. Success hands the info to
 * updateTrackInfo. Failure records the URL for two error codes, clears the pending load and shows
 * the error toast.
 */
package com.brivitro.classic;

final class ItemLoadCallback3 implements ItemCallback {

    final Radio116838 radio;
    final AudioItem item;

    ItemLoadCallback3(Radio116838 activity, AudioItem item) {
        this.radio = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        this.radio.updateTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String logMsg = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
            case -3:
            case -1:
                // Only codes -3 and -1 store the URL; other codes leave lastFetchedHtml unchanged.
                this.radio.lastFetchedHtml = url;
                break;
            default:
                break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        this.radio.infoLoadTask = null;
        this.radio.pendingInfoItem = null;
        new ShowTrackInfoErrorRunnable(this.radio).run();
    }
}
