/*
 * Shows the track info dialog from the item alone. It removes dialog 3, clears the load task and
 * pending item, and takes only title and description from the item. Artist, album, year and
 * shoutcast are blanked, the scroll offset reset, and dialog 2 is opened.
 */
package com.brivitro.classic;

final class TrackDisplayRunnable implements Runnable
{
	final Radio116814 radio;
	final AudioItem item;
	
	TrackDisplayRunnable( Radio116814 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		Radio116814.clearLoadTask( radio );
		Radio116814.clearTrackInfoItem( radio );
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Every field is assigned before showDialog( 2 ), so nothing left from an earlier item
		// remains in them.
		Radio116814.resetTrackInfoScrollY( radio );
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
