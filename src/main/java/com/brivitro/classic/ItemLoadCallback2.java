/*
 * Handles the stream-info fetch for one item of a Radio116829 screen: a result goes to
 * postMetadata, and an error clears the fetch state and shows the failure toast.
 */
package com.brivitro.classic;

final class ItemLoadCallback2 implements ItemCallback {
    final Radio116829 radio;
    final AudioItem item;

    ItemLoadCallback2(Radio116829 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo result) {
        Radio116829.postMetadata(radio, item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;

        switch (errorCode) {
            // Only codes -1 and -3 record the URL in lastHtml; any other code leaves it as it was.
            case -1:
            case -3:
                radio.lastHtml = url;
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        Radio116829.clearInfoTask(radio);
        Radio116829.clearPendingItem(radio);
        new TrackInfoErrorRunnable22(radio).run();
    }
}
