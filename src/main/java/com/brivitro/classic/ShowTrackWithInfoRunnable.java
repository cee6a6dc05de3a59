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
	 * Fills the fields from the stream info before dialog 2 opens, then shows the item's URI on
	 * the title line.
	 */
	public final void run()
	{
		radio.removeDialog(3);
		radio.setTrackInfo(item, trackInfo);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
