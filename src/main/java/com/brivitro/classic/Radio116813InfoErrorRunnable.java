/*
 * Removes dialog 3 and shows a long toast saying the track info is unavailable; it works on
 * dialogs and toasts, so it must run on the main thread.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class Radio116813InfoErrorRunnable
        implements Runnable
{
    Radio116813InfoErrorRunnable( final Radio116813 activity )
    {
        this.activity = activity;
    }


    final Radio116813 activity;


    public final void run()
    {
        activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
