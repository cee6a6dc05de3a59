package com.brivitro.classic;

/**
 * Callback for resolving the stream of one item. Success hands the stream info to applyStreamInfo.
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
    	Radio116833.applyStreamInfo(radio, item, info);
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
    }
    
    final Radio116833 radio;
    final AudioItem item;
}
