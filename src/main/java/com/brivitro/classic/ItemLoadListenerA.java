/*
 * Receives the outcome of an item load. Success passes the item and stream info to
 * deliverTrackInfo, while failure clears the resolve task and queued item and then shows the error
 * toast.
 */
package com.brivitro.classic;

final class ItemLoadListenerA implements ItemCallback {
    final Radio116823 radio;
    final AudioItem item;

    ItemLoadListenerA(Radio116823 radio116823, AudioItem audioitem) {
        radio = radio116823;
        item = audioitem;
    }

    @Override
    public void onLoaded(StreamInfo info) {
        Radio116823.deliverTrackInfo(radio, item, info);
    }

    @Override
    public void onError(String msg, int error) {
        String s = "onError: " + error + " for: " + msg;
        switch (error) {
        // Error codes -1 and -3 keep the message in lastBadHtml; other codes only take the common
        // error path.
        case -1:
        case -3:
            radio.lastBadHtml = msg;
            break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        Radio116823.clearResolveTask(radio);
        Radio116823.clearQueuedItem(radio);
        // run() is called directly, not posted, so it runs on whichever thread delivers onError.
        new ShowTrackInfoErrorRunnableA(radio).run();
    }
}
