/*
 * Closes dialog 3, fills the track-info fields from the item and its stream info through
 * Radio116814.applyTrackInfo, resets the scroll offset, sets showingTrackInfo and opens dialog 2.
 */
package com.brivitro.classic;

final class TrackInfoRunnable implements Runnable
{
	final Radio116814 radio;
	final AudioItem item;
	final StreamInfo info;
	
	TrackInfoRunnable( Radio116814 radio, AudioItem item, StreamInfo info )
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		Radio116814.applyTrackInfo( radio, item, info );
		Radio116814.resetTrackInfoScrollY( radio );
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
