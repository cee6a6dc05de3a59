package com.brivitro.classic;

final class TrackInfoCallbackB implements InfoCallback {
    final Radio116824 radio;
    final AudioItem item;

    TrackInfoCallbackB(Radio116824 radio116824, AudioItem audioitem) {
        radio = radio116824;
        item = audioitem;
    }

    @Override
    public void onResult(TrackInfo trackinfo) {
        radio.removeDialog(3);
        Radio116824.clearTrackInfoTask(radio);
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
        Radio116824.prepareTrackInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio116824.finishTrackInfoRequest(radio);
        radio.showDialog(2);
    }
}
