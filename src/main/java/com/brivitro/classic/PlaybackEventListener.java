package com.brivitro.classic;

final class PlaybackEventListener implements ItemCallback {
	PlaybackEventListener(Radio116827 activity, AudioItem item) {
		radio = activity;
		this.item = item;
	}
	
	public void onLoaded(StreamInfo si) {			
		radio.applyTrackInfo(item, si);
	}

	@Override
	public void onError(String url, int code) {
		String logText = "onError: " + code + " for: " + url;
		
		// Codes -3 and -1 both record the url in lastBadHtml; other codes record nothing.
		switch (code)
		{
		case -3:		
		{
			radio.lastBadHtml = url;
			break;
		}
			
		case -1: 
		{
			radio.lastBadHtml = url;
			break;
		}
		
		default:
			break;
		}

		// The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		new TrackInfoErrorRunnable3(radio).run();
	}		
	
	private Radio116827 radio;
	private final AudioItem item;
}
