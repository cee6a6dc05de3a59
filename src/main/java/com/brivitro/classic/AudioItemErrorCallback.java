package com.brivitro.classic;

final class AudioItemErrorCallback
	implements ItemCallback
{
	final Radio116825 radio;
	final AudioItem item;

	AudioItemErrorCallback(Radio116825 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Passes the stream info on together with the item this callback was made for.
	 */
	public final void onLoaded(StreamInfo streamInfo)
	{
		radio.showTrackInfo(item, streamInfo);
	}

	/**
	 * Every code ends the fetch: dialog 3 closes with the unable_to_get_track_info toast. Only codes
	 * -1 and -3 also store url in lastBad7Html.
	 */
	public final void onError(String url, int code)
	{
		String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(url).toString();
		radio.trackInfoTask = null;
		radio.gettingTrackInfoItem = null;
		new TrackInfoErrorRunnable2(radio).run();
		switch (code)
		{
		default:
			return;

		case -3: 
		case -1: 
			radio.lastBad7Html = url;
			break;
		}
	}
}
