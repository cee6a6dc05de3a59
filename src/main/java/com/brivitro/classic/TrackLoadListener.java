package com.brivitro.classic;

final class TrackLoadListener implements PlaybackListener
{
	final Radio116814 radio;
	final AudioItem item;
	
	TrackLoadListener( Radio116814 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onLoaded( StreamInfo info )
	{
		Radio116814.postTrackInfo( radio, item, info );
	}

	@Override
	public final void onError( String uri, int error )
	{
		switch ( error )
		{
			// Codes -3 and -1 store the URI in lastErrorHtml; other codes are not kept.
			case -3:
			case -1:
				radio.lastErrorHtml = uri;
				break;
		}

		// The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
		Radio116814.clearLoadTask( radio );
		Radio116814.clearTrackInfoItem( radio );
		new TrackInfoErrorRunnable( radio ).run();
	}
}
