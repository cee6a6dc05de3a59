package com.brivitro.classic;

final class AltAudioItemErrorCallback
	implements ItemCallback
{
	final Radio116826 radio;
	final AudioItem item;

	AltAudioItemErrorCallback(Radio116826 radio, AudioItem item)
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
	 * Every code ends the fetch with the error toast; only codes -1 and -3 also store url in
	 * lastHtml.
	 */
	public final void onError(String url, int code)
	{
		String message = (new StringBuilder("onError: ")).append(code).append(" for: ").append(url).toString();
		// The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
		radio.trackInfoTask = null;
		radio.trackInfoItem = null;
		new AltTrackInfoErrorRunnable(radio).run();
		switch (code)
		{
		default:
			return;

		case -3: 
		case -1: 
			radio.lastHtml = url;
			break;
		}
	}
}
