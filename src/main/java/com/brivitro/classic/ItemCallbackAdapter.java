/*
 * Receives the outcome of a metadata fetch for one Radio116831 item. On success it passes the item
 * and its StreamInfo to postTrackMetadata. On error it may record the URL, then closes out the
 * fetch.
 */
package com.brivitro.classic;

final class ItemCallbackAdapter implements ItemCallback
{
    final Radio116831 radio;
    final AudioItem item;

    ItemCallbackAdapter(Radio116831 r, AudioItem audioItem)
    {
        this.radio = r;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo info)
    {
        this.radio.postTrackMetadata(this.item, info);
    }

    @Override
    public final void onError(String url, int statusCode)
    {
        String errMsg = (new StringBuilder()).append("onError: ").toString();
        errMsg = (new StringBuilder()).append(errMsg).append(statusCode).append(" for: ").toString();
        errMsg = (new StringBuilder()).append(errMsg).append(url).toString();
        switch (statusCode)
        {
            // Only status codes -1 and -3 store the URL in lastHtml; other codes leave it
            // unchanged.
            case -1:
            case -3:
                this.radio.lastHtml = url;
                break;
            default:
                break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        this.radio.infoTask = null;
        this.radio.pendingItem = null;
        // run() is called directly, so dialog removal and the toast happen on whatever thread
        // delivers onError.
        new TrackInfoErrorRunnable5(this.radio).run();
    }
}
