/*
 * Handles the result of an item load: success goes to postTrackInfo with the item and info, and
 * failure clears the task fields and shows the error toast.
 */
package com.brivitro.classic;

final class ItemLoadListenerB implements ItemCallback {
    final Radio116824 radio;
    final AudioItem item;

    ItemLoadListenerB(Radio116824 radio116824, AudioItem audioitem) {
        radio = radio116824;
        item = audioitem;
    }

    @Override
    public void onLoaded(StreamInfo info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public void onError(String msg, int error) {
        String s = "onError: " + error + " for: " + msg;
        switch (error) {
        // For codes -1 and -3 the message is kept in lastBad7Html; any other code skips this.
        case -1:
        case -3:
            radio.lastBad7Html = msg;
            break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.gettingTrackInfo = null;
        // The runnable executes directly, on the thread that called onError, not via a post.
        new ShowTrackInfoErrorRunnableB(radio).run();
    }
}
