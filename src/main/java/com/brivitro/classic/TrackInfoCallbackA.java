package com.brivitro.classic;

final class TrackInfoCallbackA implements InfoCallback {
    final Radio116823 radio;
    final AudioItem item;

    TrackInfoCallbackA(Radio116823 radio116823, AudioItem audioitem) {
        radio = radio116823;
        item = audioitem;
    }

    @Override
    public void onResult(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio116823.clearTrackInfoTask(radio);
        radio.trackInfoTitle = item.c();
        // A null result still opens dialog 2. Artist, album and year are blanked so that values
        // from an earlier track never show.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.c();
            radio.trackInfoAlbum = trackinfo.d();
            radio.trackInfoYear = trackinfo.e();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.d();
        Radio116823.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio116823.finishTrackInfoRequest(radio);
        radio.showDialog(2);
    }
}
