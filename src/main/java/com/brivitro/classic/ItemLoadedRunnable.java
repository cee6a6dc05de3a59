/*
 * Applies a loaded StreamInfo to Radio116832: it removes dialog 3 and stores the info through
 * postTrackInfo. It then refreshes the view, sets showingTrackInfo and shows dialog 2. The track
 * title is set from the item's key last.
 */
package com.brivitro.classic;

final class ItemLoadedRunnable implements Runnable
{
    final Radio116832 radio;
    final AudioItem item;
    final StreamInfo result;

    ItemLoadedRunnable(Radio116832 r, AudioItem audioItem, StreamInfo info)
    {
        this.radio = r;
        this.item = audioItem;
        this.result = info;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.postTrackInfo(this.item, this.result);
        this.radio.refreshTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        this.radio.setTrackTitle(this.item.getKey());
    }
}
