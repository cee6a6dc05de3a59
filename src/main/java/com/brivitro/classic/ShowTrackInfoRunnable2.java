package com.brivitro.classic;

/**
 * Shows the info dialog with only the item's title and note; every looked-up field is blanked.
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
    	Radio116833.clearDialogState(radio);
    	// Here resetTrackInfo runs before the fields are filled, whereas TrackInfoListener calls
    	// it after preparing the dialog.
    	Radio116833.resetTrackInfo(radio);
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoNote = item.getNote();
        Radio116833.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
