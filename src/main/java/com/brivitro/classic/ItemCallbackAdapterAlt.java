/*
 * Receives the outcome of a metadata fetch for one Radio116832 item. On success it passes the item
 * and its StreamInfo to postTrackMetadata. On error it only stores the URL in lastBad7Html, and
 * only when the status is -1 or -3.
 */
package com.brivitro.classic;

final class ItemCallbackAdapterAlt implements ItemCallback
{
    final Radio116832 radio;
    final AudioItem item;

    ItemCallbackAdapterAlt(Radio116832 r, AudioItem audioItem)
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
            case -1:
            case -3:
                this.radio.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
