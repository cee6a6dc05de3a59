package com.brivitro.classic;

/**
 * Passes loaded stream info for its item to the activity; on an error it records the source of
 * certain errors and ends the lookup with a toast.
 */
final class PlaybackErrorListener
        implements PlaybackListener
{

    @Override
    public final void onLoaded(StreamInfo streaminfo)
    {
        radio.updateTrackInfo(item, streaminfo);
    }

    @Override
    public final void onError(String url, int code)
    {
        String s1 = (new StringBuilder("onError: ")).append(code).append(" for: ").append(url).toString();
        // Only codes -1 and -3 store the source in lastBadHtml.
        switch (code)
        {
            default:
                break;

            case -1:
            case -3:
                radio.lastBadHtml = url;
                break;
        }
        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.pendingItem = null;
        new ToastTrackInfoError(radio).run();
    }

    PlaybackErrorListener(Radio116820 radio116820, AudioItem audioitem)
    {
        radio = radio116820;
        item = audioitem;
    }

    final Radio116820 radio;
    final AudioItem item;
}
