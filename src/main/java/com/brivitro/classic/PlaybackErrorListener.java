package com.brivitro.classic;

/**
 * Passes loaded stream info for its item to the activity and records the source of certain errors.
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
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -1 and -3 store the source in lastBadHtml; every other code returns with
        // nothing changed.
        switch (i)
        {
            default:
                return;

            case -1:
            case -3:
                break;
        }
        radio.lastBadHtml = s;
    }

    PlaybackErrorListener(Radio116820 radio116820, AudioItem audioitem)
    {
        radio = radio116820;
        item = audioitem;
    }

    final Radio116820 radio;
    final AudioItem item;
}
