package com.brivitro.classic;

final class ShowTrackWithInfoRunnable
	implements Runnable
{
	final Radio116826 radio;
	final AudioItem item;
	final StreamInfo trackInfo;

	ShowTrackWithInfoRunnable(Radio116826 radio, AudioItem item, StreamInfo streamInfo)
	{
		this.radio = radio;
		this.item = item;
		trackInfo = streamInfo;
	}

	/**
	 * Fills the fields from the stream info before dialog 2 opens, then passes the item key to
	 * access$3900.
	 */
	public final void run()
	{
		radio.removeDialog(3);
		Radio116826.access$3000(radio, item, trackInfo);
		Radio116826.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio116826.access$3900(radio, item.getKey());
	}
}
