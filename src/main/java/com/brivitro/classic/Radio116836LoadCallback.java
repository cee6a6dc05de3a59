/*
 * Handles the result of loading an item's stream info. On success, the item and its info go to
 * postTrackInfo. On failure, the request is ended with an error toast.
 */
package com.brivitro.classic;

final class Radio116836LoadCallback
    implements ItemCallback
{

    @Override
    public final void onLoaded(StreamInfo streamInfo)
    {
        Radio116836.postTrackInfo(activity, item, streamInfo);
    }

    @Override
    public final void onError(String data, int errorCode)
    {
        String message = "onError: " + errorCode + " for: " + data;
        switch(errorCode)
        {
        // Only codes -1 and -3 store the failing data in mLastBad7Html; any other code leaves that
        // field unchanged.
        case -1: 
        case -3: 
            activity.mLastBad7Html = data;
            break;
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        Radio116836.clearTrackInfoTask(activity);
        Radio116836.clearPendingItem(activity);
        new Radio116836ErrorToastTask(activity).run();
    }

    Radio116836LoadCallback(Radio116836 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    final Radio116836 activity;
    final AudioItem item;
}
