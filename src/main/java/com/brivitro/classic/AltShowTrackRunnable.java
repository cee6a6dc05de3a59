package com.brivitro.classic;

final class AltShowTrackRunnable
	implements Runnable
{
	final Radio116826 radio;
	final AudioItem item;

	AltShowTrackRunnable(Radio116826 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only title and URL. Unlike the info callback, access$5200 runs before
	 * the fields are set.
	 */
	public final void run()
	{
		radio.removeDialog(3);
		Radio116826.access$4800(radio);
		Radio116826.access$5200(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio116826.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
