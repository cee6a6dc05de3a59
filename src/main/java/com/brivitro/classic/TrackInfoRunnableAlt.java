/*
 * Runs the same step order for Radio116815: it removes dialog 3, applies the item and stream info,
 * zeroes trackInfoScrollY, sets showingTrackInfo and shows dialog 2.
 */
package com.brivitro.classic;

final class TrackInfoRunnableAlt implements Runnable
{
	final Radio116815 radio;
	final AudioItem item;
	final StreamInfo info;
	
	TrackInfoRunnableAlt( Radio116815 radio, AudioItem item, StreamInfo info )
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		radio.applyTrackInfo( item, info );
		// Zeroed before the dialog opens, so the offset saved for an earlier item is not reused.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
