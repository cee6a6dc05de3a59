/*
 * Handles the result of loading an item's stream info. On success, postTrackInfo receives the item
 * and its info. On failure, the request is ended with an error toast.
 */
package com.brivitro.classic;

final class Radio116837LoadCallback
    implements ItemCallback
{

    @Override
    public final void onLoaded(StreamInfo streamInfo)
    {
        activity.postTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String data, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + data;
        switch(errorCode)
        {
        // Only codes -1 and -3 store the failing data in lastBadHtml; any other code leaves that
        // field unchanged.
        case -1: 
        case -3: 
            activity.lastBadHtml = data;
            break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        new Radio116837ErrorToastTask(activity).run();
    }

    Radio116837LoadCallback(Radio116837 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    final Radio116837 activity;
    final AudioItem item;
}
