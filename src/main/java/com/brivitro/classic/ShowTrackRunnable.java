package com.brivitro.classic;

final class ShowTrackRunnable
	implements Runnable
{
	final Radio116825 radio;
	final AudioItem item;

	ShowTrackRunnable(Radio116825 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only title and description. Unlike the info callback, the pending item
	 * is cleared before the fields are set.
	 */
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.gettingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
