/*
 * Cancelling the dialog stops a pending track info fetch, with interruption allowed, and clears
 * its task and item before closing dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
    DownloadCancelListener(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no pending task the cancel does nothing, and dialog 3 is left as it is.
        if (radio.trackInfoTask != null)
        {
        	radio.trackInfoTask.cancel(true);
        	radio.trackInfoItem = null;
        	radio.trackInfoTask = null;
        	radio.removeDialog(3);
        }
    }
    
    final Radio116833 radio;
}
