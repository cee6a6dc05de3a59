/*
 * Receives looked-up track info, closes dialog 3, clears the pending task, fills the radio's info
 * fields from the item and the info, and opens dialog 2 scrolled to the top.
 */
package com.brivitro.classic;

final class TrackInfoListener implements InfoCallback
{
    TrackInfoListener(final Radio116833 radio, final AudioItem item)
    {
    	this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info)
    {
    	radio.removeDialog(3);
    	radio.trackInfoTask = null;
    	// Title and description always come from the item itself, not from the received info.
    	radio.trackInfoTitle = item.getTitle();

        // A null info leaves artist, album and year blank instead of failing, so the dialog still
        // opens with the item's own text.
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
        
        // The shoutcast field is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The pending item is cleared only after every field is set, just before dialog 2 opens.
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
