package com.brivitro.classic;

final class TrackInfoRunnableAlt implements Runnable
{
	final Radio116815 radio;
	final AudioItem item;
	final StreamMetadata info;
	
	TrackInfoRunnableAlt( Radio116815 radio, AudioItem item, StreamMetadata info )
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}
	
	@Override
	public final void run()
	{
		// Dialog 3 is removed before dialog 2 opens; showingTrackInfo is set before showDialog
		// runs.
		radio.removeDialog( 3 );
		Radio116815.postTrackInfo( radio, item, info );
		Radio116815.prepareTrackDialog( radio );
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
		Radio116815.setTrackTitle( radio, item.getName() );			
	}
}
