package com.brivitro.classic;

final class TrackInfoListener implements InfoCallback
{
    TrackInfoListener(final Radio116833 radio, final AudioItem item)
    {
    	this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onInfoReceived(final TrackInfo info)
    {
    	radio.removeDialog(3);
    	Radio116833.clearDialogState(radio);
    	// Title and note always come from the item itself, not from the received info.
    	radio.trackInfoTitle = item.getTitle();

        // A null info sets artist, album and year to empty strings, so values from a previous
        // track are never shown.
        if (info != null)
        {
        	radio.trackInfoArtist = info.getArtist();
        	radio.trackInfoAlbum = info.getAlbum();
        	radio.trackInfoYear = info.getYear();
        }
        else
        {
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoNote = item.getNote();
        Radio116833.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio116833.resetTrackInfo(radio);
        radio.showDialog(2);
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
