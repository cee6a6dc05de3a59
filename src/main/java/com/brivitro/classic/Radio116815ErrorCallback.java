package com.brivitro.classic;

/**
 * Routes one item's resolved stream info back to the activity.
 */
final class Radio116815ErrorCallback implements PlaybackListener {

    final Radio116815 radio;
    final AudioItem item;

    Radio116815ErrorCallback(Radio116815 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onLoaded(StreamInfo info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String urlString, int errorCode) {
        // Only codes -1 and -3 store the URL in lastBadHtml; other codes are not kept.
        switch (errorCode) {
            case -1:
            case -3:
                radio.lastBadHtml = urlString;
                break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.infoTask = null;
        radio.pendingItem = null;
        new Radio116815TrackErrorToast(radio).run();
    }

}
