/*
 * When the dialog it is attached to is cancelled, marks the track info dialog as no longer
 * showing; PlaybackStarter, ShowTrackInfoRunnable2 and TrackInfoListener set the flag again.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener
{
    DialogCancelListener5(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
    	radio.showingTrackInfo = false;
    }
    
    final Radio116833 radio;
}
