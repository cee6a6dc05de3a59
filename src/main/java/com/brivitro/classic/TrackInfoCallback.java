/*
 * Receives fetched track info for an item, removes dialog 3, fills the track-info fields and opens
 * dialog 2 with showingTrackInfo set.
 */
package com.brivitro.classic;

final class TrackInfoCallback implements InfoCallback
{
	final Radio116814 radio;
	final AudioItem item;
	
	TrackInfoCallback( Radio116814 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo( TrackInfo info )
	{
		radio.removeDialog( 3 );
		Radio116814.clearLoadTask( radio );
		radio.trackInfoTitle = item.getTitle();

		// A null info blanks artist, album and year instead of failing, so the dialog still opens
		// with the title and description.
		if ( info != null )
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
		radio.trackInfoDescription = item.getDescription();
		Radio116814.resetTrackInfoScrollY( radio );
		radio.showingTrackInfo = true;
		// Unlike TrackDisplayRunnable, the pending item is cleared only after the fields are
		// filled, just before the dialog is shown.
		Radio116814.clearTrackInfoItem( radio );
		radio.showDialog( 2 );
	}
}
