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
	 * Only codes -1 and -3 store s in lastBad7Html; every other code returns unchanged.
	 */
	public final void onError(String s, int i)
	{
		String message = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
		switch (i)
		{
		default:
			return;

		case -3: 
		case -1: 
			radio.lastBad7Html = s;
			break;
		}
	}
}
