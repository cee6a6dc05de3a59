/*
 * Shows track info on Radio116832 from the item alone. It removes dialog 3, calls clearTrackInfo
 * and updateTrackInfoView, and sets the title and URL from the item with the other fields empty.
 * It then calls refreshTrackInfo before setting showingTrackInfo and showing dialog 2.
 */
package com.brivitro.classic;

final class EmptyTrackInfoRunnableAlt implements Runnable
{
    final Radio116832 radio;
    final AudioItem item;

    EmptyTrackInfoRunnableAlt(Radio116832 r, AudioItem audioItem)
    {
        this.radio = r;
        this.item = audioItem;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfo();
        this.radio.updateTrackInfoView();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        this.radio.refreshTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
