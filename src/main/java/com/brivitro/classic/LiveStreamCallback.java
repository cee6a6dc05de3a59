package com.brivitro.classic;

final class LiveStreamCallback implements ItemCallback {
    final Radio116822 activity;
    final AudioItem item;

    LiveStreamCallback(Radio116822 radio116822, AudioItem audioitem) {
        activity = radio116822;
        item = audioitem;
    }

    @Override
    public void onLoaded(StreamInfo info) {
        Radio116822.postInfo(activity, item, info);
    }

    @Override
    public void onError(String msg, int error) {
        // Only error codes -1 and -3 keep the message, in lastHtml; any other code is ignored.
        switch (error) {
        case -1:
        case -3:
            activity.lastHtml = msg;
            break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        Radio116822.clearCurrentTask(activity);
        Radio116822.clearPendingItem(activity);
        new NoItemPoster(activity).run();
    }
}
