/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the radio
 * screen as the toast's Context; ResolveListener runs it directly when a stream lookup fails.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    UnableToGetInfoRunnable(final Radio116833 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public final void run()
    {
    	radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    final Radio116833 radio;
}
