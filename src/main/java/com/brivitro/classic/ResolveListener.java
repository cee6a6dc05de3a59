package com.brivitro.classic;

/**
 * Callback for resolving the stream of one item. Success hands the stream info to postTrackInfo;
 * a failure closes dialog 3 with the unable_to_get_track_info toast.
 */
final class ResolveListener implements ItemCallback
{
    ResolveListener(final Radio116833 radio, final AudioItem item)
    {
    	this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final StreamInfo info)
    {
    	radio.postTrackInfo(item, info);
    }
    
    @Override
    public final void onError(final String url, final int errorCode)
    {
        final String s = "onError: " + errorCode + " for: " + url;
        
        switch (errorCode)
        {
            // Codes -3 and -1 record the failing URL in lastBadHtml; every other error code is
            // ignored.
            case -3:
            case -1:
            {
            	radio.lastBadHtml = url;
                break;
            }
            default:
            {
                break;
            }
        }

        // The fetch is over: dialog 3 closes with the unable_to_get_track_info toast.
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
        new UnableToGetInfoRunnable(radio).run();
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
