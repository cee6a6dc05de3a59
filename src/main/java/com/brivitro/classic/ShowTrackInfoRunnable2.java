package com.brivitro.classic;

/**
 * Shows the info dialog with only the item's title and description; every looked-up field is
 * blanked.
 */
final class ShowTrackInfoRunnable2 implements Runnable
{
    ShowTrackInfoRunnable2(final Radio116833 radio, final AudioItem item)
    {
    	this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;
    	// Here the pending item is cleared before the fields are filled, whereas
    	// TrackInfoListener clears it after preparing the dialog.
    	radio.trackInfoItem = null;
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
