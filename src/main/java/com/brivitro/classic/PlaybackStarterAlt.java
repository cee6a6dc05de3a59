/*
 * Shows fetched stream info for Radio116834: closes dialog 3, fills the fields through the static
 * fillTrackInfo, scrolls back to the top, marks the dialog as showing, opens dialog 2 and toasts
 * the item's URI.
 */
package com.brivitro.classic;

final class PlaybackStarterAlt implements Runnable
{
    PlaybackStarterAlt(final Radio116834 radio, final AudioItem item, final StreamInfo result)
    {
    	this.radio = radio;
        this.item = item;
        this.result = result;
    }
    
    @Override
    public final void run()
    {
    	radio.removeDialog(3);
        Radio116834.fillTrackInfo(radio, item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showToast(item.getUri());
    }
    
    final Radio116834 radio;
    final AudioItem item;
    final StreamInfo result;
}
